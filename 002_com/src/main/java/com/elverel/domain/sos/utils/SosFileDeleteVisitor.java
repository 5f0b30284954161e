/*
 * Keeps directories at or above a configured depth below the root from reaching the base visitor's
 * post-visit handling and passes deeper ones on to it. It also exposes the base visitor's
 * deleted-file, deleted-byte and error counters.
 */
package com.elverel.domain.sos.utils;

import com.elverel.utils.file.FileDeleteVisitor;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

public class SosFileDeleteVisitor extends FileDeleteVisitor {
  private int m_depthToKeep;

  public SosFileDeleteVisitor(Path rootPath, FileTime olderThan, int depthToKeep) {
    super(rootPath, olderThan);
    m_depthToKeep = depthToKeep;
  }

  @Override
  public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
    int depth = getDepth(dir);
    if (depth <= m_depthToKeep) {
      m_logger.debug("keep directory {}, it is in depth {}, depthToKeep:{}", dir, depth, m_depthToKeep);
      return FileVisitResult.CONTINUE;
    }
    return super.postVisitDirectory(dir, exc);
  }

  /**
   * Depth is the name count relative to the root. With depthToKeep 1, root/a has depth 1 and is
   * kept, while root/a/b has depth 2 and goes to super.
   */
  private int getDepth(Path dir) {
    Path relative = m_root.relativize(dir);
    return relative.getNameCount();
  }

  public int getNumDeletedFiles() {
    return m_deletedFiles;
  }

  public long getDeletedBytes() {
    return m_deletedBytes;
  }

  public int getErrorCount() {
    return m_errorCount;
  }
}
