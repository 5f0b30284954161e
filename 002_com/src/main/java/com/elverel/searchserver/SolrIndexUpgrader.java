/*
 * When a boolean setting is on, walks the service data directory and upgrades each Lucene index
 * found there to the current Lucene format. upgradeIndexes drives the walk through an anonymous
 * FileVisitor, which treats a directory as an index when its path contains "index" and it holds a
 * commit. upgradeIndex then reads the last commit and runs IndexUpgrader only when the commit was
 * written by another Lucene version. A failure in one directory is logged and the walk moves on.
 */
package com.elverel.searchserver;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.lucene.index.IndexUpgrader;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.apache.solr.update.LoggingInfoStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrIndexUpgrader {
  private static final Logger LOGGER =
          LoggerFactory.getLogger(SolrIndexUpgrader.class);

  // How deep below the data directory index directories are searched for
  private static final int MAX_DEPTH = 4;
  /**
   * Handed to IndexUpgrader so that an index holding several commits can still be upgraded, with
   * the earlier commits dropped.
   */
  private static final boolean DELETE_PRIOR_COMMITS = true;

  private final IConfigurationSettings m_settings;
  private final TabServiceEnvironment m_tabServiceEnvironment;

  SolrIndexUpgrader(final IConfigurationSettings settings,
                    final TabServiceEnvironment tabServiceEnvironment) {
    m_settings = Preconditions.checkNotNull(settings);
    m_tabServiceEnvironment = Preconditions.checkNotNull(tabServiceEnvironment);
  }

  public void upgradeIndexes() throws Exception {
    // Defaults to false, so the upgrade runs only when the setting is explicitly enabled.
    if (!m_settings.getBoolean("searchserver.upgrade_indexes", false)) {
      LOGGER.info("Index update disabled");
      return;
    }
    LOGGER.info("Upgrading solr indexes");
    final Path dataDir = m_tabServiceEnvironment.getDataDir();
    // With no options, symbolic links are not followed. Entries at MAX_DEPTH go to visitFile
    // instead of preVisitDirectory, so only dataDir and the three levels below it are checked for
    // indexes.
    Files.walkFileTree(dataDir, ImmutableSet.<FileVisitOption>of(), MAX_DEPTH,
            new FileVisitor<Path>() {
              @Override
              public FileVisitResult preVisitDirectory(Path dir,
                                                       BasicFileAttributes attrs) {
                try {
                  // The test looks at the whole path, so every subdirectory under a matching
                  // directory also matches.
                  if (dir.toString().contains("index")) {
                    LOGGER.info("Found index directory " + dir.toString());
                    try (Directory directory = FSDirectory.open(dir)) {
                      String lastSegmentsFile = SegmentInfos.getLastCommitSegmentsFileName(directory);
                      // A null result means there is no commit file here, so the walk goes on into
                      // subdirectories.
                      if (lastSegmentsFile != null) {
                        upgradeIndex(directory);
                        // No point to visit sub-directory, thus SKIP
                        return FileVisitResult.SKIP_SUBTREE;
                      }
                      LOGGER.info("There is no segment file in the directory. Skip this dir.");
                    }
                  }
                } catch (Exception ex) {
                  // This also catches failures when the directory is closed, and the walk still
                  // continues.
                  LOGGER.error("Cannot upgrade the index", ex);
                }
                return FileVisitResult.CONTINUE;
              }

              @Override
              public FileVisitResult visitFile(Path file,
                                               BasicFileAttributes attrs) {
                return FileVisitResult.CONTINUE;
              }

              @Override
              public FileVisitResult visitFileFailed(Path file, IOException exc) {
                // Unreadable entries are ignored rather than aborting the whole walk with an
                // IOException.
                return FileVisitResult.CONTINUE;
              }

              @Override
              public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                return FileVisitResult.CONTINUE;
              }
            });
  }

  private void upgradeIndex(final Directory directory) throws Exception {

    LOGGER.info("Upgrading index");
    String lastSegmentsFile = SegmentInfos.getLastCommitSegmentsFileName(directory);
    final SegmentInfos segmentInfos = SegmentInfos.readCommit(directory, lastSegmentsFile);
    // Only an exact match is skipped; a commit from any other version, older or not, is passed to
    // the upgrader.
    if(Version.LATEST.equals(segmentInfos.getCommitLuceneVersion())) {
      LOGGER.info("Index with the latest version. Nothing to do");
      return;
    }

    final IndexUpgrader upgrader = new IndexUpgrader(directory, new LoggingInfoStream(), DELETE_PRIOR_COMMITS);
    upgrader.upgrade();
    LOGGER.info("Upgrading index complete");
  }

}
