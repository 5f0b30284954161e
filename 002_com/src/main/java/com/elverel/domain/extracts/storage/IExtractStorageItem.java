package com.elverel.domain.extracts.storage;

/**
 * One stored piece of an extract: an extract folder, a hyper database or a TDE file.
 */
public interface IExtractStorageItem {
    ExtractStorageItemType getType();

    int getId();

    String getName();

    Long getSize();

    Integer getSiteId();

    String getEncryptionKeyId();

    default ExtractPointer getPointer() {
        return new ExtractPointer(getType(), getName());
    }
}
