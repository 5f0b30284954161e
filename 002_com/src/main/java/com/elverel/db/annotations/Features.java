package com.elverel.db.annotations;

/**
 * What {@link ImportDataSourceConfiguration} sets up on top of the workgroup data source.
 */
public enum Features
{
    /** The workgroupDataSource bean only. */
    DATASOURCE_ONLY,
    /** The data source and a JDBC transaction manager. */
    JDBC_AND_TX,
    /** The data source, the JPA entity manager factory and a JPA transaction manager. */
    HIBERNATE_AND_TX
}
