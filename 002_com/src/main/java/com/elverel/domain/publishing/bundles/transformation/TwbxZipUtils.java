/*
 * Exposes the .twb document inside a packaged .twbx workbook and writes edits back into the
 * package. The first getTwbFile call unpacks the archive into a temporary directory and caches the
 * extracted .twb in m_twbFile. Once that cache is set, getWorkbook zips the .twb's folder into a
 * temp archive and moves it over the original. Edits to the returned .twb reach the .twbx only
 * through a later getWorkbook call.
 */
package com.elverel.domain.publishing.bundles.transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;

public class TwbxZipUtils extends WorkbookZipUtils {
    protected final File m_originalWorkbook;
    /**
     * Stays null until the archive is unpacked; getWorkbook repacks only when this is set.
     */
    protected File m_twbFile = null;

    public TwbxZipUtils(final File workbook) {
        validateWorkbook(workbook, WorkbookType.TWBX);
        m_originalWorkbook = workbook;
    }

    @Override
    public File getTwbFile() throws IOException {
        // The archive is unpacked once per instance, so later calls return the same extracted file
        // with any edits already made.
        if (m_twbFile == null) {
            m_twbFile = unzipToTwb(m_originalWorkbook);
        }
        return m_twbFile;
    }

    @Override
    public File getWorkbook() throws IOException {
        if (m_twbFile != null) {
            final File tempZip = Files.createTempFile("temp_workbook", "twbx").toFile();
            zipToTwbx(m_twbFile.getParentFile(), tempZip);
            // Packing goes to a separate temp file first, so the original is overwritten only
            // after packing has finished.
            WorkbookZipUtils.replace(m_originalWorkbook, tempZip);
        }
        return m_originalWorkbook;
    }

    protected File unzipToTwb(final File workbook) throws IOException {
        // Each call gets a fresh directory whose prefix comes from the workbook name, e.g.
        // sales.twbx gives sales.twbx_unpacked plus a random suffix.
        final File tempDir = createTempDirectory(workbook.getName());

        try (final ZipFile zipFile = new ZipFile(workbook)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final File entryDestination = new File(tempDir, entry.getName());
                // Reject entries that would be written outside the unpack directory
                if (!entryDestination.getCanonicalFile().toPath().startsWith(tempDir.getCanonicalFile().toPath())) {
                    // For example, an entry named ../x.twb resolves into the temp directory's
                    // parent, fails the prefix check and aborts the whole unpack.
                    throw new RuntimeException(String.format("Workbook entry %s is outside the target directory", entry.getName()));
                }
                if (entry.isDirectory()) {
                    createDirectories(entryDestination);
                } else {
                    if (!entryDestination.getParentFile().exists()) {
                        createDirectories(entryDestination.getParentFile());
                    }
                    try (final InputStream in = zipFile.getInputStream(entry);
                         final OutputStream out = new FileOutputStream(entryDestination)) {
                        IOUtils.copy(in, out);
                    }
                    // If several entries end in .twb, the last one in archive order is kept.
                    if (entry.getName().endsWith(".twb")) {
                        m_twbFile = entryDestination;
                    }
                }
                // Deletion at exit runs in reverse order of registration, so each file is removed
                // before the directories registered earlier.
                entryDestination.deleteOnExit();
            }
        } catch (final ZipException ze) {
            throw new RuntimeException("Workbook .twbx was not a valid zipToTwbx file");
        }

        return m_twbFile;
    }

    protected void zipToTwbx(final File sourceDirectory, final File zipFile) throws IOException {
        final Path zipPath = zipFile.toPath();

        try (final ZipOutputStream zipOutputStream = new ZipOutputStream(Files.newOutputStream(zipPath))) {
            final Path sourcePath = sourceDirectory.toPath();

            try (final Stream<Path> paths = Files.walk(sourcePath)) {
                paths
                    .filter(path -> !Files.isDirectory(path))
                    .forEach(path -> {
                        final ZipEntry zipEntry = new ZipEntry(sourcePath.relativize(path).toString());
                        try {
                            zipOutputStream.putNextEntry(zipEntry);
                            Files.copy(path, zipOutputStream);
                            zipOutputStream.closeEntry();
                        } catch (final IOException e) {
                            // The lambda cannot throw a checked IOException, so the failure is
                            // wrapped, which stops the walk.
                            throw new RuntimeException(String.format("Failed to pack file %s", zipEntry.getName()), e);
                        }
                    });
            }
        }
    }

    private File createTempDirectory(final String workbookName) throws IOException {
        final String tempDirName = String.format("%s_unpacked", workbookName);
        final File tempDir = Files.createTempDirectory(tempDirName).toFile();
        tempDir.deleteOnExit();
        return tempDir;
    }

    private void createDirectories(final File file) {
        // Recursion stops at an empty name or an existing path, so missing ancestors are created
        // top-down.
        if (!file.getName().isEmpty() && !file.exists()) {
            createDirectories(file.getParentFile());
            if (!file.exists()) {
                if (!file.mkdir()) {
                    throw new RuntimeException(String.format("Failed to make directory %s", file.getName()));
                }
            }
            file.deleteOnExit();
        }
    }
}
