package com.elverel.tabadmin.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Adds files and folders to an open zip archive.
 */
public final class AddToZip {

    private AddToZip() {
    }

    /**
     * Adds the file, or the folder with everything below it, under its own name at the top of the
     * archive (a folder "logs" gives entries "logs/", "logs/a.log", ...). Links are followed.
     */
    public static void addFile(ZipOutputStream zip, File file) throws IOException {
        addFile(zip, file, file.getName());
    }

    private static void addFile(ZipOutputStream zip, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            zip.putNextEntry(new ZipEntry(entryName + "/"));
            zip.closeEntry();
            File[] children = file.listFiles();
            if (children == null) {
                throw new IOException("Cannot list " + file);
            }
            for (File child : children) {
                addFile(zip, child, entryName + "/" + child.getName());
            }
        } else {
            ZipEntry entry = new ZipEntry(entryName);
            entry.setTime(file.lastModified());
            zip.putNextEntry(entry);
            Files.copy(file.toPath(), zip);
            zip.closeEntry();
        }
    }
}
