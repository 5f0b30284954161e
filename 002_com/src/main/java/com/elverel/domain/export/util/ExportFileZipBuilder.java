package com.elverel.domain.export.util;

import com.elverel.utils.zip.ZipBuilder;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.web.util.UriUtils;

/**
 * Zip builder for export domain.
 */
public class ExportFileZipBuilder extends ZipBuilder {
  public ExportFileZipBuilder(Path zipFilePath) throws IOException {
    super(zipFilePath);
  }
  
  public ExportFileZipBuilder(Path zipFilePath, boolean useTempFile) throws IOException {
    super(zipFilePath, useTempFile);
  }
  
  /**
   * Returns zip file path with any illegal characters escaped using UTF-8.
   * @param zipFilePath Zip file path
   * @return encoded path.
   */
  @Override
  protected String prepareZipFilePath(Path zipFilePath) {
    // toUri().getPath() gives the decoded absolute path, and encodePath percent-encodes what a URI
    // path cannot hold while keeping '/', so "/tmp/my export.zip" becomes "/tmp/my%20export.zip".
    return UriUtils.encodePath(zipFilePath.toUri().getPath(), "UTF-8");
  }
}
