package com.elverel.tabadmin.restore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What a file sent to the administration controller's restore file transfer handler is: where it
 * comes from (a service and the file's path below that service's data directory), where it goes
 * (a service on the receiving node and the path below its data directory) and how to unpack it.
 * Travels as JSON in the name of the transferred file.
 */
public class RestoreFileTransferParams {

    /** The services files are sent between, by their base names. */
    public enum Service {
        BACKUPRESTORE("backuprestore"),
        TABADMINCONTROLLER("tabadmincontroller");

        private final String m_name;

        Service(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }
    }

    /** How the received file is put in place: unpacked from a (compressed) tar or copied. */
    public enum FileType {
        GZIP_ARCHIVE,
        TAR_ARCHIVE,
        GENERIC_FILE
    }

    private final Service m_sourceService;
    private final String m_sourceName;
    private final Service m_destinationService;
    private final String m_destinationName;
    private final FileType m_fileType;

    @JsonCreator
    public RestoreFileTransferParams(@JsonProperty("sourceService") Service sourceService,
                                     @JsonProperty("sourceName") String sourceName,
                                     @JsonProperty("destinationService") Service destinationService,
                                     @JsonProperty("destinationName") String destinationName,
                                     @JsonProperty("fileType") FileType fileType) {
        m_sourceService = sourceService;
        m_sourceName = sourceName;
        m_destinationService = destinationService;
        m_destinationName = destinationName;
        m_fileType = fileType;
    }

    @JsonProperty("sourceService")
    public Service getSourceService() {
        return m_sourceService;
    }

    @JsonProperty("sourceName")
    public String getSourceName() {
        return m_sourceName;
    }

    @JsonProperty("destinationService")
    public Service getDestinationService() {
        return m_destinationService;
    }

    @JsonProperty("destinationName")
    public String getDestinationName() {
        return m_destinationName;
    }

    @JsonProperty("fileType")
    public FileType getFileType() {
        return m_fileType;
    }

    @Override
    public String toString() {
        return "RestoreFileTransferParams{" + m_sourceService + ":" + m_sourceName + " -> " + m_destinationService
            + ":" + m_destinationName + ", " + m_fileType + "}";
    }
}
