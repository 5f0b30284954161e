package com.elverel.domain.extracts.storage;

/**
 * The kinds of item an extract is stored as, each with the SOS type its files are kept under.
 */
public enum ExtractStorageItemType {
    EXTRACT_FOLDER("extract"),
    HYPER_DATABASE("hyper"),
    TDE_FILE("tde");

    private final String m_sosType;

    ExtractStorageItemType(String sosType) {
        m_sosType = sosType;
    }

    public String getSosType() {
        return m_sosType;
    }
}
