package com.elverel.tdfs.filestore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens the files the file store reads and writes in chunks. A file opened for writing gets its
 * folders created first. The caller closes the handle.
 */
public final class FileHandleCache {
    private FileHandleCache() {
    }

    public static RandomAccessFile getCachedFileHandle(String path, String mode) throws IOException {
        File file = new File(path);
        if (mode.contains("w")) {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("cannot create folder " + parent);
            }
        }
        return new RandomAccessFile(file, mode);
    }
}
