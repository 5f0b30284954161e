/*
 * Describes an upload returned by IFileUploadService.append: its ids, site, size, client IP and
 * paths.
 */
package com.elverel.domain.content;

import java.nio.file.Path;

public interface IFileUpload {

    Integer getId();

    String getRelativePath();

    Integer getSiteId();

    Long getFileSize();

    String getUploadId();

    String getIpAddress();
    
    Path getAbsolutePath();
}
