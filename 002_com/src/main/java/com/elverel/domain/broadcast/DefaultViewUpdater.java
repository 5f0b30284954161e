package com.elverel.domain.broadcast;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.elverel.domain.broadcast.exceptions.BroadcastServiceException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Updates the default view of a TWBX workbook.
 */
@Component
public class DefaultViewUpdater {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultViewUpdater.class);
    private static final int IO_RETRIES = 3;
    private final DefaultViewXmlUpdater m_defaultViewXmlUpdater;

    @Autowired
    public DefaultViewUpdater(DefaultViewXmlUpdater defaultViewXmlUpdater) {
        m_defaultViewXmlUpdater = defaultViewXmlUpdater;
    }

    /**
     * Opens the TWB XML inside the TWBX file and updates its default view.
     *
     * @param workbookFile the workbook.
     * @param viewName unique name of the desired default view.
     */
    public void editWorkbook(File workbookFile, String viewName) {
        // The workbook must exist and the view name must be non-empty. Null arguments fail with
        // NullPointerException.
        Preconditions.checkArgument(Preconditions.checkNotNull(workbookFile).exists());
        Preconditions.checkArgument(!Preconditions.checkNotNull(viewName).isEmpty());

        // Retry on I/O failures
        int tries = IO_RETRIES;
        while (true) {
            // Each attempt opens a fresh zip file system. Closing it at the end of the try writes
            // the edited TWB back into the TWBX.
            try (TwbXmlRef twb = new TwbXmlRef(workbookFile.toPath())) {
                m_defaultViewXmlUpdater.updateDefaultView(twb.getTwbXml(), viewName);
                break;
            } catch (IOException e) {
                LOGGER.warn("Failed to update the TWBX workbook default view", e);
                if (tries <= 0) {
                    throw BroadcastServiceException.newInternalException("Error configuring Broadcast workbook.",
                            974828537, e);
                }
                --tries;
            }
        }
    }

    /**
     * Provides path to the TWBX's embedded TWB XML file, automatically closing file system when done
     */
    @VisibleForTesting
    public static class TwbXmlRef implements Closeable {
        private final FileSystem m_fileSystem;

        public TwbXmlRef(Path twbxZip) throws IOException {
            // The cast selects the ClassLoader overload. Null limits the lookup to installed
            // providers, which include the zip provider.
            m_fileSystem = FileSystems.newFileSystem(twbxZip, (ClassLoader) null);
        }

        /**
         * @return Path of the TWBX's inner TWB XML.
         * @throws IOException if failure accessing zip file.
         */
        public Path getTwbXml() throws IOException {
            Path root = m_fileSystem.getPath("/");
            // Only the archive root is searched (depth 1), so a TWB in a subfolder is not found.
            // If several match, the first one listed wins.
            try (Stream<Path> stream = Files.find(root, 1, TwbXmlRef::matchTwbFile)) {
                return stream.findFirst().orElseThrow(() -> new BroadcastServiceException("Error locating twb file.",
                        1975947251));
            }
        }

        private static boolean matchTwbFile(Path path, BasicFileAttributes attr) {
            // The match ignores case, so ".TWB" also matches.
            return attr.isRegularFile() && path.toString().toLowerCase().endsWith(".twb");
        }

        @Override
        public void close() throws IOException {
            m_fileSystem.close();
        }
    }
}
