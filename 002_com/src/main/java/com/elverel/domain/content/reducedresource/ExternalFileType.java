/*
 * Lists the kinds of external file, each with a short nick used in pointer strings and an optional
 * extract storage item type. A non-null storage type is what makes a constant an extract type. The
 * two geocoding constants carry none, and the three extract constants map both ways to
 * ExtractStorageItemType through getExtractStorageItemType and fromExtractStorageItemType.
 */
package com.elverel.domain.content.reducedresource;

import com.google.common.base.Preconditions;
import com.elverel.domain.extracts.storage.ExtractStorageItemType;

/**
 * Identifies the different types of files that can be stored externally for reduced resources: geocoding
 * files and extract storage items. Extract types map to a corresponding ExtractStorageItemType.
 */
public enum ExternalFileType {
    GEOCODING("geo", null),
    GEOCODING_HYPER("geo_hyper", null),

    EXTRACT_FOLDER("extract", ExtractStorageItemType.EXTRACT_FOLDER),
    HYPER_DATABASE("hyper", ExtractStorageItemType.HYPER_DATABASE),
    TDE_FILE("tde", ExtractStorageItemType.TDE_FILE);


    private final String m_nick;
    private final ExtractStorageItemType m_extractStorageItemType;

    ExternalFileType(String nick, ExtractStorageItemType extractStorageItemType) {
        m_nick = nick;
        m_extractStorageItemType = extractStorageItemType;
    }

    public String getNick() {
        return m_nick;
    }

    public boolean isExtractType() {
        return (m_extractStorageItemType != null);
    }

    public ExtractStorageItemType getExtractStorageItemType() {
        // Calling this on either geocoding constant throws IllegalStateException, so check
        // isExtractType first to avoid it.
        Preconditions.checkState(m_extractStorageItemType != null);
        return m_extractStorageItemType;
    }

    public static ExternalFileType fromExtractStorageItemType(ExtractStorageItemType type) {
        switch (type) {
            case EXTRACT_FOLDER: return EXTRACT_FOLDER;
            case HYPER_DATABASE: return HYPER_DATABASE;
            case TDE_FILE: return TDE_FILE;
            // Any storage item type other than these three throws IllegalArgumentException, and a
            // null argument makes the switch throw NullPointerException.
            default: throw new IllegalArgumentException(type.toString());
        }
    }
}
