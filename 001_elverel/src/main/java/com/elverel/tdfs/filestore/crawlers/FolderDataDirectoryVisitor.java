package com.elverel.tdfs.filestore.crawlers;

import com.elverel.tdfs.thrift.interfaces.filestore.LocalFolderInfo;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Used by the FileStoreCrawler to go through the file store type folder.  
 * 
 * <p> This visitor will only collect information about the folders from the file store
 * and will not go through contents of folders.
 */
public class FolderDataDirectoryVisitor extends DirectoryVisitor {
  private List<LocalFolderInfo> m_folderList = new ArrayList<LocalFolderInfo>();
  
  public FolderDataDirectoryVisitor(String root) {
    super(root);
  }
 
  @Override
  public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attrs) throws IOException {
    // A subtree that the base visitor skips is skipped here as well.
    if (super.preVisitDirectory(directory, attrs) == FileVisitResult.SKIP_SUBTREE) {
      return FileVisitResult.SKIP_SUBTREE;
    }
    
    String currentRelativePath = directory.toString().substring(m_root.length());
    int folderDepth = getFolderDepth(currentRelativePath); 
    
    //Quick return in case we are not at the default folder level L3
    if (folderDepth < 3) {
      return FileVisitResult.CONTINUE;
    } 
    
    // Each depth-3 folder records its own name and last-modified time. Its subtree is then
    // skipped, so its contents are never visited.
    m_folderList.add(new LocalFolderInfo(directory.getName(directory.getNameCount()-1).toString(),
        Files.getLastModifiedTime(directory, LinkOption.NOFOLLOW_LINKS).toMillis()));
    return FileVisitResult.SKIP_SUBTREE;
  }
 
  public List<LocalFolderInfo> getFoldersData(){
    return m_folderList;
  }
}
