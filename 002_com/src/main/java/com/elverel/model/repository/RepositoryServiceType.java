package com.elverel.model.repository;

/**
 * Where the repository service keeps the content of repository data.
 */
public enum RepositoryServiceType {
    /** In the database, as large objects. */
    DB("db"),
    /** In TDFS, with the database as a fallback for items not migrated yet. */
    TDFS("TDFSBasedRepository"),
    /** In the blob storage service, with the metadata in the database. */
    BLOB("blob");

    private final String m_key;

    RepositoryServiceType(final String key) {
        m_key = key;
    }

    /**
     * @return the value that selects this type in the configuration.
     */
    public String key() {
        return m_key;
    }

    /**
     * @return the type whose key is the given value (case ignored), or null if there is none.
     */
    public static RepositoryServiceType fromKey(final String key) {
        for (RepositoryServiceType type : values()) {
            if (type.m_key.equalsIgnoreCase(key)) {
                return type;
            }
        }
        return null;
    }
}
