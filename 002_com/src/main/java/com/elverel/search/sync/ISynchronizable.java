/*
 * Declares accessors for an entity's integer sync id, string sync token and schema version.
 */
package com.elverel.search.sync;

/**
 * A synchronizable entity.
 */
public interface ISynchronizable {
    int getSyncId();

    String getSyncToken();

    int getSchemaVersion();
}
