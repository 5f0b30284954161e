package com.elverel.service.status;

import com.elverel.tdfs.filestore.status.FileStoreStatus;

/**
 * The outcome of asking a file store node's status service: the status it reported, or null when
 * it could not be asked.
 */
public class FileStoreStatusContext
{
    private final FileStoreStatus m_fileStoreStatus;

    public FileStoreStatusContext(FileStoreStatus fileStoreStatus)
    {
        m_fileStoreStatus = fileStoreStatus;
    }

    public FileStoreStatus getFileStoreStatus()
    {
        return m_fileStoreStatus;
    }
}
