/*
 * Storage item that is a database, with a database type and integer id.
 */
package com.elverel.domain.extracts.storage;

public interface IExtractDatabase extends IExtractStorageItem {
    ExtractDatabaseType getExtractDatabaseType();
    int getId();
}
