/*
 * Holds the configuration key strings that the repository code reads for the Postgres host and
 * port, external flavor, SSL, JDBC keepalive and connection-pool support. The class is abstract
 * and has only static constants, so it is used through its constants and not as instances.
 */
package com.elverel.service.repository;

/**
 * Shared constants used for configuring Postgres settings
 */
public abstract class RepositoryConstants {
    public static final String PGSQL_HOST = "pgsql.host";
    public static final String PGSQL_PORT = "pgsql.port";
    public static final String EXTERNAL_ENABLED = "external.service.pgsql.enabled";
    public static final String EXTERNAL_FLAVOR = "external.service.pgsql.flavor";
    public static final String PGSQL_SSL_ENABLED = "pgsql.ssl.enabled";
    public static final String PGSQL_SSL_SSLMODE = "pgsql.ssl.sslmode";
    public static final String PGSQL_CERT_BYTES = "pgsql.ssl.cert.bytes";
    public static final String JDBC_KEEPALIVE = "jdbc.keepalive";
    public static final String PGSUPPORT_SERVICE_FEATURE_FLAG = "features.ConnectionPoolService";
    public static final String PGSUPPORT_SERVICE_ENABLED = "pgsql.dbsupport.enabled";
    public static final String PGSUPPORT_CONNPOOL_PORT_TYPE = "connpool";
}
