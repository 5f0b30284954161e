/*
 * Cleans up the environment's data root after an upgrade, in one of two modes chosen at
 * construction. With the pre-TSM flag set, it deletes the old zookeeper directory, then moves the
 * contents of the config directory into config.bak by copying each file and deleting the original,
 * and finally checks that workgroup.yml is gone. Without the flag, it deletes config.bak. Each
 * step infers the service environment for itself.
 */
package com.elverel.backuprestore;

import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostUpgrade {
  private final static String CONFIG_BACKUP_FOLDER = "config.bak";
  private static Logger s_logger = LoggerFactory.getLogger(PostUpgrade.class);

  private final boolean m_isPreTsmUpgrade;

  public PostUpgrade(final boolean isPreTsmUpgrade) {
    m_isPreTsmUpgrade = isPreTsmUpgrade;
  }

  public boolean run() throws Exception {
    boolean success = true;

    s_logger.info("Running - isPreTsmUpgrade:{}", m_isPreTsmUpgrade);

    if (m_isPreTsmUpgrade) {
      deletePreTsmZookeeper();
      // The result is false when the backup fails with an I/O error, otherwise it reflects
      // whether the checked config files are gone from the config directory.
      success = backupPreTsmConfig();
    } else {
      deletePreTsmConfigBackup();
    }

    return success;
  }

  private void deletePreTsmZookeeper() throws Exception {
    final ServiceEnvironment serviceEnvironment = getServiceEnvironment();

    final Path oldZk = Paths.get(serviceEnvironment
      .getEnvironmentManifest()
      .getRoots()
      .getData(), "zookeeper");

    s_logger.info("Deleting Pre-TSM files from {}", oldZk);
    // deleteQuietly ignores failures, so this step never reports an error for the directory.
    if (Files.exists(oldZk)) {
      FileUtils.deleteQuietly(oldZk.toFile());
    }
  }

  private boolean backupPreTsmConfig() {
    final ServiceEnvironment serviceEnvironment = getServiceEnvironment();

    final String dataDirStr = serviceEnvironment
      .getEnvironmentManifest()
      .getRoots()
      .getData();

    final Path configPath = Paths.get(dataDirStr, "config");
    final Path backupPath = Paths.get(dataDirStr, CONFIG_BACKUP_FOLDER);
    try {
      s_logger.info("Backing up old configuration files from {} to {}.", configPath, backupPath);

      // createDirectory makes only config.bak itself, so the data root must already exist; an
      // existing backup folder is reused, and files copied below overwrite earlier ones.
      if (!Files.exists(backupPath)) {
        s_logger.info("Creating {}", backupPath);
        Files.createDirectory(backupPath);
      }

      final class ConfigFileVisitor extends SimpleFileVisitor<Path> {
        /**
         * Directories whose names match, for example abc.def.12.3456.7890, are skipped whole: they
         * are not copied or deleted, and postVisitDirectory is not called for them.
         */
        private Pattern m_serviceIdentityRegex = Pattern.compile("\\w+\\.\\w+\\.\\d{2}\\.\\d{4}\\.\\d{4}");

        @Override
        public FileVisitResult preVisitDirectory(final Path directory, final BasicFileAttributes attributes) throws IOException {
          if (directory.equals(configPath)) {
            return FileVisitResult.CONTINUE;
          }

          final String directoryName = directory.getFileName().toString();
          final Matcher matcher = m_serviceIdentityRegex.matcher(directoryName);

          if (matcher.matches()) {
            return FileVisitResult.SKIP_SUBTREE;
          }

          // Mirrors the tree before its files are visited, so config/a/b becomes config.bak/a/b
          // and the copy in visitFile has a parent directory to write into.
          final Path targetPath = backupPath.resolve(configPath.relativize(directory));
          if (!Files.exists(targetPath)) {
            Files.createDirectory(targetPath);
          }

          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(final Path directory, final IOException e) {
          // A subdirectory is removed only once it is empty, so any file whose copy failed in
          // visitFile stays in place. The config root itself is kept.
          if (! configPath.equals(directory)) {
            try {
              Files.deleteIfExists(directory);
            } catch (IOException notEmpty) {
              s_logger.warn("Leaving '{}' in place", directory);
            }
          }

          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(final Path file, final BasicFileAttributes attr) {
          try {
            // The original is deleted only after the copy succeeds; a failed copy or delete is
            // logged and the walk goes on.
            Files.copy(file, backupPath.resolve(configPath.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
            Files.delete(file);
          } catch (IOException e) {
            s_logger.warn("Failed to backup '{}'", file);
          }

          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(final Path file, final IOException e) {
          // Returning CONTINUE instead of rethrowing skips an unreadable entry without ending the
          // walk; a missing config directory also lands here, so the walk ends quietly.
          return FileVisitResult.CONTINUE;
        }
      }

      // Only IOExceptions that the visitor lets through, such as a failed directory creation in
      // preVisitDirectory, reach the catch below.
      Files.walkFileTree(configPath, new ConfigFileVisitor());

      s_logger.info("Done backing up old configuration files.");
    } catch (IOException e) {
      s_logger.error("Failed to back up old configuration files from {} to {}.", configPath, backupPath, e);
      return false;
    }

    return validatePreTsmConfigFileCleanup(configPath);
  }

  private boolean validatePreTsmConfigFileCleanup(final Path configPath) {
    // Only workgroup.yml at the top of config is checked, so files left elsewhere do not affect
    // the result.
    final List<String> files = Collections.unmodifiableList(
      Arrays.asList("workgroup.yml")
    );

    boolean success = true;
    for (String file : files) {
      final Path filePath = configPath.resolve(file);
      if (Files.exists(filePath)) {
        s_logger.warn("Failed to cleanup pre-TSM configuration file '{}'.", filePath);
        success = false;
      }
    }

    return success;
  }

  private void deletePreTsmConfigBackup() {
    final ServiceEnvironment serviceEnvironment = getServiceEnvironment();

    final String dataDirStr = serviceEnvironment
      .getEnvironmentManifest()
      .getRoots()
      .getData();

    // Runs on the non-pre-TSM path and removes the backup made by backupPreTsmConfig;
    // deleteQuietly ignores any failure.
    final Path backupPath = Paths.get(dataDirStr, CONFIG_BACKUP_FOLDER);
    if (Files.exists(backupPath)) {
      s_logger.info("Deleting Pre-TSM config from {}", backupPath);
      FileUtils.deleteQuietly(backupPath.toFile());
    }
  }

  /**
   * Inferred anew on every call, and each step calls it once.
   */
  private ServiceEnvironment getServiceEnvironment() {
    return StartupHelpers.inferServiceEnvironment();
  }
}
