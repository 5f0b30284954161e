package com.elverel.domain.extracts.dataupdate;

/**
 * Where the source data of a data update is stored: an extract in the file store or a file
 * uploaded for the job, the name the actions know it by, and its format. Kept, as JSON, with the
 * job's parameters.
 */
public class SourceArtifact {
    /**
     * The kinds of storage a source artifact can be in.
     */
    public enum StorageType {
        HYPER_DATABASE_SERVICE,
        SOS_EXTRACT,
        DATA_UPDATE_JOB_ARTIFACT
    }

    public StorageType storageType;
    public String storageId;
    public String logicalName;
    public SourceFileType type;

    /**
     * For JSON deserialization.
     */
    public SourceArtifact() {
    }

    public SourceArtifact(StorageType storageType, String storageId, String logicalName, SourceFileType type) {
        this.storageType = storageType;
        this.storageId = storageId;
        this.logicalName = logicalName;
        this.type = type;
    }
}
