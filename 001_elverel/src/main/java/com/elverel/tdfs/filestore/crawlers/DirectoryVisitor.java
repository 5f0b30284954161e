package com.elverel.tdfs.filestore.crawlers;

import com.elverel.tdfs.common.FileStorePath;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.lang3.StringUtils;

/**
 * Walks the folders of the file store under its root, leaving out folders that are still being
 * transferred.
 */
public class DirectoryVisitor extends SimpleFileVisitor<Path> {
  protected final String m_root;

  public DirectoryVisitor(String root) {
    m_root = root;
  }

  @Override
  public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attrs) throws IOException {
    if (directory.getFileName() != null
        && directory.getFileName().toString().endsWith(FileStorePath.TRANSFERRING_SUFFIX)) {
      return FileVisitResult.SKIP_SUBTREE;
    }
    return FileVisitResult.CONTINUE;
  }

  /**
   * The depth of a path relative to the root that keeps its leading separator: "/type" is 0 and
   * "/type/a/b/folder" is 3.
   */
  protected int getFolderDepth(String folderPath) {
    return StringUtils.countMatches(folderPath, File.separator) - 1;
  }
}
