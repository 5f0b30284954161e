/*
 * Writes and reads folder list files as UTF-8 text, and readFolderList reverses writeFolderList.
 * The count line holds only the number of folder names. readFolderList stores it as the number of
 * records and does not compare it with the lines it reads. Every "-" line is read back as a Delete
 * operation, because that is the only operation type.
 */
package com.elverel.tdfs.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads and writes folder list files. A file holds, one per line: the file type, the list type,
 * the start time, the number of folder names, then each folder name as "+id" and each operation
 * as "-id" (delete).
 */
public final class FolderListHelper {
    private FolderListHelper() {
    }

    public static void writeFolderList(FolderList list, Path file) throws IOException {
        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            writer.write(list.getFileType());
            writer.newLine();
            writer.write(list.getListType().name());
            writer.newLine();
            writer.write(Long.toString(list.getStartTime()));
            writer.newLine();
            // For example, names a and b plus a delete of c give the lines "2", "+a", "+b" and
            // "-c": the count excludes operations.
            writer.write(Integer.toString(list.getFolderNames().size()));
            writer.newLine();
            for (String name : list.getFolderNames()) {
                // The prefix marks the kind of line, so a name may itself begin with "+" or "-";
                // the reader strips exactly one character.
                writer.write("+" + name);
                writer.newLine();
            }
            for (FolderOperation op : list.getFolderOperations()) {
                writer.write("-" + op.getFolderId());
                writer.newLine();
            }
        }
    }

    public static FolderList readFolderList(Path file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            String fileType = reader.readLine();
            String listType = reader.readLine();
            String startTime = reader.readLine();
            String count = reader.readLine();
            // readLine returns null at end of file, so a file with fewer than four header lines is
            // rejected.
            if (fileType == null || listType == null || startTime == null || count == null) {
                throw new IOException("folder list " + file + " is truncated");
            }
            // Only the list type and start time are trimmed. An unknown list type or a non-numeric
            // start time throws IllegalArgumentException or NumberFormatException, not
            // IOException.
            FolderList list = new FolderList(fileType, ListType.valueOf(listType.trim()), Long.parseLong(startTime.trim()));
            // The count is kept as written and is not checked against the names that follow.
            list.setNumberOfRecords(Long.parseLong(count.trim()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("+")) {
                    list.getFolderNames().add(line.substring(1));
                } else if (line.startsWith("-")) {
                    list.getFolderOperations().add(new FolderOperation(FolderOperation.Type.Delete, line.substring(1)));
                } else if (!line.isEmpty()) {
                    throw new IOException("unexpected line in folder list " + file + ": " + line);
                }
            }
            return list;
        }
    }
}
