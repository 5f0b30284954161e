/*
 * Describes the connection a parsed datasource uses: string location and naming details, plus the
 * tables and joins read from it.
 */
package com.elverel.domain.content.recommendations.datasources;

import java.util.Collection;

/**
 * Interface representing a datasource's connection to a table.
 */
public interface IParsedConnection
{
    String getConnectionClass();
    String getDatabase();
    String getServer();
    String getPort();
    String getSchema();
    String getCatalog();
    String getExecCatalog();
    String getProject();
    String getService();
    String getWarehouse();
    Collection<IParsedJoin> getJoins();
    Collection<IParsedTable> getTables();
}
