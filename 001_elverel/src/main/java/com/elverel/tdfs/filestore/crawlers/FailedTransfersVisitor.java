/*
 * Walks one file type's folder and finds transfer folders, three levels below the store root and
 * named with the _TDFSTRNSFR suffix, that hold no file modified after the cut-off. Each such
 * folder's id is pushed when the folder is entered and popped as soon as a newer file is seen, so
 * the ids left on the stack after the walk are the stale transfers.
 */
package com.elverel.tdfs.filestore.crawlers;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Collects the ids of in-transfer folders whose files are all older than the cut-off time.
 */
public class FailedTransfersVisitor extends SimpleFileVisitor<Path> {
  /**
   * Ids of entered transfer folders not yet seen to hold a newer file; an empty transfer folder is
   * never popped and so counts as stale.
   */
  private Stack<String> m_staleTransferringFolderStack = new Stack<String>();
  private String m_root;
  private long m_cutOffTime;
  
  public FailedTransfersVisitor(String root, long cutOffTime) {
    super();
    m_root = root;
    m_cutOffTime = cutOffTime;
  }

  @Override
  public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attrs) throws IOException {
    String currentRelativePath = directory.toString().substring(m_root.length());
    
    int folderDepth = getFolderDepth(currentRelativePath); 
    
    // Quick return in case we are not at the type folder level
    if (folderDepth < 3) {
      return FileVisitResult.CONTINUE;
    } 
    
    if(folderDepth==3
        && directory.toString().endsWith("_TDFSTRNSFR")) {
      
      String directoryName = directory.getFileName().toString();
      // Strips the suffix to get the id, e.g. abc_TDFSTRNSFR gives abc.
      m_staleTransferringFolderStack.push(directoryName.substring(0, directoryName.length() - "_TDFSTRNSFR".length()));
      
      return super.preVisitDirectory(directory, attrs);
    }
    
    return FileVisitResult.SKIP_SUBTREE;
  }
  
  @Override
  public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) throws IOException {
    if(FileUtils.isFileNewer(filePath.toFile(), m_cutOffTime)) {
      // The folder holding this file is the last one pushed, because folders below depth 3 are
      // skipped; SKIP_SIBLINGS then stops checking its remaining files.
      m_staleTransferringFolderStack.pop();
      return FileVisitResult.SKIP_SIBLINGS;
    } else {
      return FileVisitResult.CONTINUE;
    }
  }
  
  /**
   * Returns the live stack itself, not a copy.
   */
  public Collection<String> getFailedTransferringFolders() {
    return m_staleTransferringFolderStack;
  }

  protected int getFolderDepth(String folderPath) {
    // Example with root /store: the relative path /type/a/b/x has four separators, giving depth 3.
    return StringUtils.countMatches(folderPath, File.separator) - 1;
  }
}
