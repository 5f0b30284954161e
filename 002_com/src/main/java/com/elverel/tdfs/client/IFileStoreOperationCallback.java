package com.elverel.tdfs.client;

/**
 * Told how far a file store transfer got.
 */
public interface IFileStoreOperationCallback {
    /** The transfer of the file has reached the byte. */
    void reportProgress(String filename, long startByte) throws Exception;
}
