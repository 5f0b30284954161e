/*
 * Contract for writing a stream into a file from a byte offset, optionally verifying it against a
 * supplied checksum.
 */
package com.elverel.domain.fileupload.appenders;

import com.elverel.domain.fileupload.IFileUploadService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public interface IUploadAppender {

    void append(File file, long offset, InputStream inputStream, Optional<IFileUploadService.IUploadChecksum> uploadChecksum) throws IOException;

}
