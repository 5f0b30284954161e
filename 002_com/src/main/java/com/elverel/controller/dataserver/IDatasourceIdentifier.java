package com.elverel.controller.dataserver;

/**
 * The {@link IDatasourceIdentifier} uniquely identifies a datasource, which matches to datasourceId in data session.
 *
 */
public interface IDatasourceIdentifier {
    /**
     * Return a key identifying this item.
     */
    String getKey();
    
    /**
     * Returns the datasourceId for this item
     */
    int getDatasourceId();
}
