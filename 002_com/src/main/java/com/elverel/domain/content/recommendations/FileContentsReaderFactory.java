/*
 * Opens a workbook or datasource file for reading. If the file is a zip archive, it returns a
 * reader over the first entry whose name ends with the expected extension; otherwise it returns a
 * reader over the plain file. Callers get streams through IFileContentsReader and must close the
 * reader, which closes the archive for zip input and does nothing for plain files. A zip with no
 * matching entry is closed and reported as an IOException.
 */
package com.elverel.domain.content.recommendations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FileContentsReaderFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileContentsReaderFactory.class);

    public IFileContentsReader createForWorkbook(File twb) throws IOException {
        return createFor(twb, ".twb");
    }

    public IFileContentsReader createForDatasource(File tds) throws IOException {
        return createFor(tds, ".tds");
    }

    /**
     * A ZipException from the ZipFile constructor is taken to mean the file is not an archive, so
     * it is read as is; other IOExceptions propagate.
     */
    private IFileContentsReader createFor(final File file, final String extension) throws IOException {
        try {
            return createForZipFile(new ZipFile(file), extension);
        } catch (ZipException e) {
            return new BasicFileContentsReader(file);
        }
    }

    private IFileContentsReader createForZipFile(final ZipFile zip, final String extension) throws IOException {
        final Enumeration<? extends ZipEntry> zipEntries = zip.entries();

        while (zipEntries.hasMoreElements()) {
            final ZipEntry zipEntry = zipEntries.nextElement();
            // Matching is case-insensitive on the name and stops at the first match in the
            // archive's entry order, so "Book.TWB" matches ".twb".
            if (zipEntry.getName().toLowerCase().endsWith(extension)) {
                return new ZipEntryContentsReader(zip, zipEntry);
            }
        }

        // Closed here because no reader takes ownership of the archive when no entry matches.
        zip.close();
        throw new IOException(String.format("Could not find contents with %s inside %s", extension, zip.getName()));
    }

    public interface IFileContentsReader extends AutoCloseable {
        InputStream getInputStream() throws IOException;
    }

    private static class BasicFileContentsReader implements IFileContentsReader {
        private final File m_file;

        BasicFileContentsReader(File file) {
            m_file = file;
        }

        @Override
        public void close() throws Exception {
            // NOOP: nothing to be closed here
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(m_file);
        }
    }

    private static class ZipEntryContentsReader implements IFileContentsReader {
        private final ZipFile m_zip;
        private final ZipEntry m_zipEntry;

        ZipEntryContentsReader(ZipFile zip, ZipEntry zipEntry) {
            m_zip = zip;
            m_zipEntry = zipEntry;
        }

        @Override
        public void close() throws Exception {
            m_zip.close();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return m_zip.getInputStream(m_zipEntry);
        }
    }
}
