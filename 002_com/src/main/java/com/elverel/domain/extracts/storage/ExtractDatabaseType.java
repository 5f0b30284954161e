/*
 * Enum with two constants, each pairing an extract storage item type with a resource type.
 * fromExtractStorageType converts a storage item type back to a constant, and the SOS type is read
 * through the paired storage item type.
 */
package com.elverel.domain.extracts.storage;

import com.elverel.resource.usage.ResourceType;

/**
 * Type of the extract database, paired with its extract storage item type and resource type.
 */
public enum ExtractDatabaseType {
    DATABASE(ExtractStorageItemType.HYPER_DATABASE, ResourceType.Hyper),
    TDE_FILE(ExtractStorageItemType.TDE_FILE, ResourceType.TDE);

    private final ExtractStorageItemType m_extractStorageItemType;
    private final ResourceType m_resourceType;

    ExtractDatabaseType(ExtractStorageItemType extractStorgeType, ResourceType resourceType) {
        m_extractStorageItemType = extractStorgeType;
        m_resourceType = resourceType;
    }

    public ExtractStorageItemType getExtractStorageType() {
        return m_extractStorageItemType;
    }

    /**
     * Inverse of getExtractStorageType: HYPER_DATABASE gives DATABASE and TDE_FILE gives TDE_FILE.
     * Any other item type, such as EXTRACT_FOLDER, throws IllegalArgumentException.
     */
    public static ExtractDatabaseType fromExtractStorageType(ExtractStorageItemType extractStorgeItemType) {
        switch (extractStorgeItemType) {
            case HYPER_DATABASE: return DATABASE;
            case TDE_FILE:       return TDE_FILE;
            default:             throw new IllegalArgumentException(extractStorgeItemType.toString());
        }
    }

    /**
     * The SOS type is not stored here. It is delegated to the paired storage item type.
     */
    public String getSosType() {
        return m_extractStorageItemType.getSosType();
    }

    public ResourceType getResourceType() {
        return m_resourceType;
    }
}
