package com.vallalor.loom.doc.maestrodocument;

import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps with the files that the connections of flow documents read.
 */
public final class MaestroPackagedDocumentUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(MaestroPackagedDocumentUtils.class);
    /** Connection classes whose {@code dbname} is a file. */
    private static final Set<String> FILE_DATABASE_CLASSES = new HashSet<>(Arrays.asList("hyper", "dataengine"));

    private MaestroPackagedDocumentUtils() {
    }

    /**
     * The file each file-based connection reads, by connection id: its {@code filename} attribute,
     * or its {@code dbname} for an extract connection. A connection whose attributes use a
     * parameter the scope does not define is left out (and logged).
     */
    @SuppressWarnings("rawtypes")
    public static Map<String, String> getConnectionIdToFilePathMap(ParameterScope scope,
                                                                   Map<String, DataConnection> connections) {
        final Map<String, String> paths = new LinkedHashMap<>();
        for (Map.Entry<String, DataConnection> connection : connections.entrySet()) {
            final Map<String, String> attributes;
            try {
                attributes = connection.getValue().getConnectionAttributes(scope);
            } catch (InvalidMaestroDocumentException e) {
                LOGGER.warn("The attributes of connection {} cannot be read: {}", connection.getKey(), e.getMessage());
                continue;
            }
            String path = attributes.get("filename");
            if ((path == null || path.isEmpty()) && FILE_DATABASE_CLASSES.contains(attributes.get("class"))) {
                path = attributes.get("dbname");
            }
            if (path != null && !path.isEmpty()) {
                paths.put(connection.getKey(), path);
            }
        }
        return paths;
    }
}
