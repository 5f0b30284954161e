package com.elverel.siteimportexport;

import java.io.File;

/**
 * Base implementation for downloading and uploading files.
 *
 */
public abstract class StorageHandler implements AutoCloseable {

    // Download a  file
    public abstract void download(String remotePath, File localFile) throws Exception;

    // Upload a file
    public abstract void upload(String remotePath, File localFile) throws Exception;
}
