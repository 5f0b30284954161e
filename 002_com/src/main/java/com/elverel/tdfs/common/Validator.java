/*
 * Rejects a malformed file store request by throwing IllegalArgumentException with a short message
 * at the first failed check. The chunk check calls the file check, which calls the folder check,
 * so one call validates the whole nested request from the outside in. Each null check comes before
 * its value is read.
 */
package com.elverel.tdfs.common;

import com.elverel.tdfs.thrift.interfaces.filestore.FileInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.RemoteFileChunk;

/**
 * Checks the requests the file store nodes receive; throws IllegalArgumentException for a bad one.
 */
public final class Validator {
    private Validator() {
    }

    public static void validateFolderInfo(FolderInfo folderInfo) {
        check(folderInfo != null, "folderInfo is null");
        checkName(folderInfo.getFileType(), "fileType");
        checkName(folderInfo.getFolderId(), "folderId");
    }

    public static void validateFileInfo(FileInfo fileInfo) {
        check(fileInfo != null, "fileInfo is null");
        validateFolderInfo(fileInfo.getFolderInfo());
        String path = fileInfo.getFilePath();
        check(path != null && !path.isEmpty(), "filePath is empty");
        check(!path.startsWith("/") && !path.startsWith("\\") && !path.contains(":"), "filePath is not relative");
        // Splitting on both slash kinds checks every segment: "a/../b" yields "..", which is
        // rejected, while "a..b" stays one allowed segment.
        for (String part : path.split("[/\\\\]")) {
            check(!part.equals(".."), "filePath leaves its folder");
        }
    }

    public static void validateRemoteFileChunk(RemoteFileChunk chunk) {
        check(chunk != null, "chunk is null");
        validateFileInfo(chunk.getFileInfo());
        check(chunk.getLocationInFile() >= 0, "locationInFile is negative");
        check(chunk.getDataBuffer() != null, "dataBuffer is null");
        // A count equal to the buffer length is allowed, so a 10-byte buffer accepts 0 through 10.
        check(chunk.getBytesInBuffer() >= 0 && chunk.getBytesInBuffer() <= chunk.getDataBuffer().length,
              "bytesInBuffer is out of range");
    }

    private static void checkName(String name, String what) {
        check(name != null && !name.isEmpty(), what + " is empty");
        // Rejects both separators and the two dot names, so "a.b" passes but "." and ".." do not.
        check(!name.contains("/") && !name.contains("\\") && !name.equals(".") && !name.equals(".."), what + " is not a name");
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
