/*
 * Spring component that walks parts of the file store with single-use visitors and returns what
 * each visitor collects. Each method builds a fresh visitor, walks only if the start folder exists
 * (links not followed), then returns the visitor's result. A missing folder therefore yields an
 * empty collection rather than an exception. Folder paths come from FileStorePath; the store root
 * and the hold-off interval come from FileStoreSettings.
 */
package com.elverel.tdfs.filestore.crawlers;

import com.elverel.tdfs.common.FileStorePath;
import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.LocalFolderInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class used to crawl the file system and gather folder data based on different criteria.
 */
@Component
public final class FileStoreCrawler {
  private final FileStoreSettings m_fileStoreSettings;
  private final FileStorePath m_fileStorePath;
  
  @Autowired
  public FileStoreCrawler(FileStoreSettings fileStoreSettings, 
      FileStorePath fileStorePath) {
    m_fileStoreSettings = fileStoreSettings;
    m_fileStorePath = fileStorePath;
  }

  public List<LocalFolderInfo> getAllFolderData(String fileType) throws IOException {
    Path typeRoot = m_fileStorePath.getFileTypeRootPath(fileType);
    // The visitor is given the store root rather than the type root because it measures folder
    // depth from the store root.
    FolderDataDirectoryVisitor visitor = new FolderDataDirectoryVisitor(m_fileStoreSettings.getFileStoreRoot());
    if (Files.exists(typeRoot, LinkOption.NOFOLLOW_LINKS)) {
      Files.walkFileTree(typeRoot, visitor);
    }
    
    return visitor.getFoldersData();
  }
  
  
  public List<String> getAllFilesInFolder(FolderInfo folderInfo) throws Exception {
    String folderPath = m_fileStorePath.getFinalFolderPath(folderInfo);
    FolderManifestVisitor visitor = new FolderManifestVisitor(folderPath);
    // The walk is skipped when the folder does not exist, and the visitor's list is returned
    // unchanged.
    if(Files.exists(Paths.get(folderPath), LinkOption.NOFOLLOW_LINKS)){
      Files.walkFileTree(Paths.get(folderPath), visitor);
    }
    return visitor.getVisitedList();
  }
  
  public Collection<String> getAllFailedTransferringFolders(String fileType) throws Exception {
    Path typeRoot = m_fileStorePath.getFileTypeRootPath(fileType);
    // The cut-off is now minus the hold-off. At now = 1,000,000 ms with a 600,000 ms hold-off, a
    // transfer folder counts as failed when none of its files was modified after 400,000.
    FailedTransfersVisitor visitor = new FailedTransfersVisitor(m_fileStoreSettings.getFileStoreRoot(),
        System.currentTimeMillis() - m_fileStoreSettings.getFailedTransfersHoldOffIntervalMilliSeconds());
    if (Files.exists(typeRoot, LinkOption.NOFOLLOW_LINKS)) {
      Files.walkFileTree(typeRoot, visitor);
    }
    
    return visitor.getFailedTransferringFolders();
  }
}
