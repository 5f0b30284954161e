/*
 * Lets Spring build the Thrift processor for the file transfer service: the constructor takes the
 * FileStoreServiceHandler bean, and the Processor base dispatches each call to it.
 */
package com.elverel.tdfs.filestore;

import com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Serves the file store node's service through its handler.
 */
@Component
public class FileStoreServiceProcessor extends FileTransferManagerService.Processor<FileTransferManagerService.Iface> {
    @Autowired
    public FileStoreServiceProcessor(FileStoreServiceHandler handler) {
        super(handler);
    }
}
