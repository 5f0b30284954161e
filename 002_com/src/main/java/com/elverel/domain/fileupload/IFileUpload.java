/*
 * Read-only view of a stored upload: its ids, site id, size, IP address and absolute file path.
 */
package com.elverel.domain.fileupload;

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
