/*
 * Read-only view of a data connection: server, port, database, table and user details, and whether
 * it has a password or an extract.
 */
package com.elverel.domain.content;

import java.util.Date;
import java.util.Map;

/**
 * Represents a connection to data, owned by a datasource or a workbook.
 */
public interface IDataConnection {

    int getId();
    int getSiteId();
    Date getCreatedAt();
    Date getUpdatedAt();
    String getName();
    String getCaption();
    Integer getPort();
    boolean hasPassword();
    String getServer();
    String getDBClass();
    String getUsername();
    String getDBName();
    String getTablename();

    Map<String, String> getKeychainConnectionAttributes();

    /**
     * OwnerType tells whether getOwnerId is a datasource id or a workbook id.
     */
    OwnerType getOwnerType();
    int getOwnerId();
    String getLuid();
    boolean hasExtract();

    public enum OwnerType {
        Datasource,
        Workbook
    }
}
