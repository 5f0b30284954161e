package com.elverel.domain.publishing.bundles.transformation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

abstract class WorkbookZipUtils {
    public enum WorkbookType {
        TWB,
        TWBX
    }

    /**
     * Replace original file with updated file
     * @param targetFile target file that will be replaced
     * @param sourceFile temp file that contains the updated data
     */
    public static void replace(final File targetFile, final File sourceFile) throws IOException {
        final Path target = targetFile.toPath();
        final Path source = sourceFile.toPath();
        // REPLACE_EXISTING is required because getWorkbook always moves onto the existing
        // original, and without it the move would fail.
        Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * A null workbook throws NullPointerException. A missing file, a directory or a wrong suffix
     * throws IllegalStateException. The type is judged by name only and the contents are never
     * inspected.
     */
    protected void validateWorkbook(final File workbook, final WorkbookType workbookType) {
        com.google.common.base.Preconditions.checkNotNull(workbook);
        com.google.common.base.Preconditions.checkState(workbook.isFile(), "Workbook is not a file");

        if (workbookType == WorkbookType.TWB) {
            com.google.common.base.Preconditions.checkState(workbook.getName().endsWith(".twb"), "Workbook must be a .twb");
        } else if (workbookType == WorkbookType.TWBX) {
            com.google.common.base.Preconditions.checkState(workbook.getName().endsWith(".twbx"), "Workbook must be a .twbx");
        }
    }

    /**
     * Get twb file.
     *
     * For .twb, it is the workbook that was passed in.
     * For .twbx, it unzips to a temp twb file, or returns the already unpacked twb file if it exists
     *
     * @return Twb file
     */
    public abstract File getTwbFile() throws IOException;

    /**
     * Get workbook file.
     *
     * For .twb, it is the workbook that was passed in
     * For .twbx, if the twb was unpacked, it zips the unpacked folder back and replaces the original .twbx
     * @return Workbook file
     * @throws IOException
     */
    public abstract File getWorkbook() throws IOException;
}
