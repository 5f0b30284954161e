/*
 * Pairs a database kind with the one set of protobuf properties that kind carries. Instances come
 * only from the static factories, since the constructor is private. Each factory fixes the kind
 * and fills the matching slot, leaving the other three null, and unrecognized() leaves all four
 * null. Readers should branch on getDatabaseType() first and then call the one getter that matches
 * it.
 */
package com.vallalor.databaseasset.marshaller.model;

import com.vallalor.domain.content.database.v2.DatabaseServiceOuterClass;

/**
 * What kind of database a connection reads, with the properties of that kind (the others are
 * null). {@code UNRECOGNIZED} for a connection of no known kind.
 */
public final class DatabaseTypeProperties {

    /**
     * Always one of DATABASE_SERVER, FILE, WEB_DATA_CONNECTOR, CLOUD_FILE or UNRECOGNIZED, as set
     * by the factory that built the instance.
     */
    private final DatabaseServiceOuterClass.DatabaseType m_databaseType;
    private final DatabaseServiceOuterClass.DatabaseServerProperties m_databaseServerProperties;
    private final DatabaseServiceOuterClass.FileProperties m_fileProperties;
    private final DatabaseServiceOuterClass.WebDataConnectorProperties m_webDataConnectorProperties;
    private final DatabaseServiceOuterClass.CloudFileProperties m_cloudFileProperties;

    /**
     * Private so the kind and the filled slot cannot disagree; a factory given a null properties
     * object still yields its kind, with every slot null.
     */
    private DatabaseTypeProperties(DatabaseServiceOuterClass.DatabaseType databaseType,
                                   DatabaseServiceOuterClass.DatabaseServerProperties databaseServerProperties,
                                   DatabaseServiceOuterClass.FileProperties fileProperties,
                                   DatabaseServiceOuterClass.WebDataConnectorProperties webDataConnectorProperties,
                                   DatabaseServiceOuterClass.CloudFileProperties cloudFileProperties) {
        m_databaseType = databaseType;
        m_databaseServerProperties = databaseServerProperties;
        m_fileProperties = fileProperties;
        m_webDataConnectorProperties = webDataConnectorProperties;
        m_cloudFileProperties = cloudFileProperties;
    }

    /**
     * For example, server(p) gives kind DATABASE_SERVER and getDatabaseServerProperties() == p,
     * while the file, web data connector and cloud file getters return null.
     */
    public static DatabaseTypeProperties server(DatabaseServiceOuterClass.DatabaseServerProperties properties) {
        return new DatabaseTypeProperties(DatabaseServiceOuterClass.DatabaseType.DATABASE_SERVER, properties, null, null, null);
    }

    public static DatabaseTypeProperties file(DatabaseServiceOuterClass.FileProperties properties) {
        return new DatabaseTypeProperties(DatabaseServiceOuterClass.DatabaseType.FILE, null, properties, null, null);
    }

    public static DatabaseTypeProperties webDataConnector(DatabaseServiceOuterClass.WebDataConnectorProperties properties) {
        return new DatabaseTypeProperties(DatabaseServiceOuterClass.DatabaseType.WEB_DATA_CONNECTOR, null, null, properties, null);
    }

    public static DatabaseTypeProperties cloudFile(DatabaseServiceOuterClass.CloudFileProperties properties) {
        return new DatabaseTypeProperties(DatabaseServiceOuterClass.DatabaseType.CLOUD_FILE, null, null, null, properties);
    }

    /**
     * Used for a connection of no known kind; every properties getter then returns null.
     */
    public static DatabaseTypeProperties unrecognized() {
        return new DatabaseTypeProperties(DatabaseServiceOuterClass.DatabaseType.UNRECOGNIZED, null, null, null, null);
    }

    public DatabaseServiceOuterClass.DatabaseType getDatabaseType() {
        return m_databaseType;
    }

    /**
     * Non-null only for DATABASE_SERVER built from a non-null argument; the other getters follow
     * the same rule for their own kind.
     */
    public DatabaseServiceOuterClass.DatabaseServerProperties getDatabaseServerProperties() {
        return m_databaseServerProperties;
    }

    public DatabaseServiceOuterClass.FileProperties getFileProperties() {
        return m_fileProperties;
    }

    public DatabaseServiceOuterClass.WebDataConnectorProperties getWebDataConnectorProperties() {
        return m_webDataConnectorProperties;
    }

    public DatabaseServiceOuterClass.CloudFileProperties getCloudFileProperties() {
        return m_cloudFileProperties;
    }
}
