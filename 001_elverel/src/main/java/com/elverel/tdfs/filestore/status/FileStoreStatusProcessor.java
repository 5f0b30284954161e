/*
 * Lets Spring build the Thrift processor for the status service: the constructor takes the
 * FileStoreStatusServiceHandler bean, and the Processor base dispatches each status call to it.
 */
package com.elverel.tdfs.filestore.status;

import com.elverel.tdfs.filestore.status.endpoint.FileStoreStatusService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Serves the file store's status through its handler.
 */
@Component
public class FileStoreStatusProcessor extends FileStoreStatusService.Processor<FileStoreStatusService.Iface>
{
    @Autowired
    public FileStoreStatusProcessor(FileStoreStatusServiceHandler handler)
    {
        super(handler);
    }
}
