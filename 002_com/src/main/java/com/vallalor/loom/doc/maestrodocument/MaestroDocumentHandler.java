package com.vallalor.loom.doc.maestrodocument;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.MaestroDocumentVersioner;
import com.vallalor.loom.doc.exceptions.CorruptLoomFileException;
import com.vallalor.loom.doc.exceptions.InvalidLoomDocException;
import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.exceptions.UnsupportedDocumentFeaturesException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Reads and writes flow documents. A flow document is a zip archive: the flow as JSON in the entry
 * {@value #FLOW_ENTRY}, what the document says about itself as JSON in {@value #METADATA_ENTRY},
 * the picture of the flow ({@value #FLOW_IMAGE_ENTRY_FILE_NAME_WITH_EXTENSION}) and its thumbnail
 * ({@value #FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION}); a packaged document ({@code .tflx})
 * also holds the files its connections read. A document without metadata is packaged when it holds
 * other entries than these. A document that uses features of a later release than the server's is
 * refused ({@link UnsupportedDocumentFeaturesException}).
 */
public final class MaestroDocumentHandler {

    public static final String FLOW_ENTRY = "flow";
    public static final String METADATA_ENTRY = "maestroMetadata";
    public static final String FLOW_IMAGE_ENTRY_FILE_NAME_WITH_EXTENSION = "flowGraph.png";
    public static final String FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION = "flowThumbnail.svg";
    public static final String PACKAGED_EXTENSION = "tflx";
    public static final String UNPACKAGED_EXTENSION = "tfl";

    private static final ObjectMapper JSON = new ObjectMapper();

    private MaestroDocumentHandler() {
    }

    /** {@code name.tflx} or {@code name.tfl}; null for a blank name. */
    public static String makeMaestroDocumentFileName(String name, boolean packaged) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        return name + "." + (packaged ? PACKAGED_EXTENSION : UNPACKAGED_EXTENSION);
    }

    /** Reads the flow document of the file. */
    public static MaestroDocument read(String fileName) throws InvalidMaestroDocumentException {
        try (ZipFile zip = new ZipFile(fileName)) {
            final ZipEntry flow = zip.getEntry(FLOW_ENTRY);
            if (flow == null) {
                throw invalid(fileName + " holds no flow");
            }
            final JsonNode flowJson = readJson(zip, flow);
            if (!(flowJson instanceof ObjectNode)) {
                throw invalid("The flow of " + fileName + " is not a JSON object");
            }
            final ZipEntry metadataEntry = zip.getEntry(METADATA_ENTRY);
            final JsonNode metadataJson = metadataEntry == null ? null : readJson(zip, metadataEntry);
            final MaestroDocumentMetadata metadata = metadataJson instanceof ObjectNode
                    ? new MaestroDocumentMetadata((ObjectNode) metadataJson)
                    : MaestroDocumentMetadata.of(holdsOtherEntries(zip));
            final List<String> unsupported =
                    MaestroDocumentVersioner.getUnsupportedFeatures(metadata.getDocumentFeaturesUsedInDocument());
            if (!unsupported.isEmpty()) {
                throw new UnsupportedDocumentFeaturesException(unsupported);
            }
            return new MaestroDocument(new LoomDoc((ObjectNode) flowJson), metadata);
        } catch (ZipException e) {
            throw new CorruptLoomFileException(fileName + " is not a readable flow document", e);
        } catch (IOException e) {
            throw new LoomIOException(fileName + " cannot be read: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the flow document of a stored file (a file of the data store, of any name); a document
     * that is not valid fails with {@link InvalidLoomDocException}.
     */
    public static MaestroDocument readBlob(String fileName) {
        try {
            return read(fileName);
        } catch (InvalidMaestroDocumentException e) {
            throw new InvalidLoomDocException(e.getMessage(), e);
        }
    }

    /** The picture of the flow in the document; null if it has none. */
    public static byte[] readFlowGraphImage(String fileName) {
        return readEntry(fileName, FLOW_IMAGE_ENTRY_FILE_NAME_WITH_EXTENSION);
    }

    /** The thumbnail (SVG) of the flow in the document; null if it has none. */
    public static byte[] readSvgThumbnail(String fileName) {
        return readEntry(fileName, FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION);
    }

    private static byte[] readEntry(String fileName, String entryName) {
        try (ZipFile zip = new ZipFile(fileName)) {
            final ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new LoomIOException("Cannot read " + entryName + " of " + fileName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes the document to {@code destinationFileName}: its flow and metadata, the given picture
     * and thumbnail (base64; those of the source are kept when not given), and every other entry
     * of the source document (the packaged files) when the document is packaged.
     */
    public static void save(String destinationFileName, MaestroDocument document, String sourceFileName,
                            String encodedFlowImage, String encodedThumbnail) throws IOException {
        final File destination = new File(destinationFileName);
        final File temporary = File.createTempFile("flow", ".tmp",
                destination.getAbsoluteFile().getParentFile());
        try {
            try (OutputStream file = new FileOutputStream(temporary); ZipOutputStream out = new ZipOutputStream(file)) {
                final Set<String> written = new HashSet<>();
                write(out, written, FLOW_ENTRY, JSON.writeValueAsBytes(document.getLoomDoc().toJson()));
                if (document.getMetadata() != null) {
                    write(out, written, METADATA_ENTRY, JSON.writeValueAsBytes(document.getMetadata().getJson()));
                }
                if (encodedFlowImage != null) {
                    write(out, written, FLOW_IMAGE_ENTRY_FILE_NAME_WITH_EXTENSION, Base64.getDecoder().decode(encodedFlowImage));
                }
                if (encodedThumbnail != null) {
                    write(out, written, FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION, Base64.getDecoder().decode(encodedThumbnail));
                }
                final boolean packaged = document.getMetadata() != null && document.getMetadata().getIsPackagedMaestroDocument();
                if (sourceFileName != null && new File(sourceFileName).isFile()) {
                    copyEntries(sourceFileName, out, written, packaged);
                }
            }
            Files.move(temporary.toPath(), destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temporary.toPath());
        }
    }

    private static void copyEntries(String sourceFileName, ZipOutputStream out, Set<String> written, boolean packaged)
            throws IOException {
        try (ZipFile source = new ZipFile(sourceFileName)) {
            final Enumeration<? extends ZipEntry> entries = source.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || written.contains(entry.getName())
                        || (!packaged && !isDocumentEntry(entry.getName()))) {
                    continue;
                }
                try (InputStream in = source.getInputStream(entry)) {
                    write(out, written, entry.getName(), in.readAllBytes());
                }
            }
        }
    }

    private static void write(ZipOutputStream out, Set<String> written, String name, byte[] content) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(content);
        out.closeEntry();
        written.add(name);
    }

    private static boolean isDocumentEntry(String name) {
        return !name.contains("/");
    }

    private static boolean holdsOtherEntries(ZipFile zip) {
        final Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory() && !isDocumentEntry(entry.getName())) {
                return true;
            }
        }
        return false;
    }

    private static JsonNode readJson(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            return JSON.readTree(in);
        }
    }

    private static InvalidMaestroDocumentException invalid(String problem) {
        return new InvalidMaestroDocumentException(
                new ServerStatusInfo(new TableauErrorCode(1113567913), TableauErrorSource.Content,
                        TableauStatusCode.INVALID_ARGUMENT),
                "InvalidMaestroDocumentExceptionMsg", problem);
    }
}
