package com.elverel.db.datasource.config;

/**
 * The connection pool a data source is built on.
 */
public enum DataSourceType
{
    /** Apache Commons DBCP. */
    BASIC,
    /** HikariCP. */
    HIKARI
}
