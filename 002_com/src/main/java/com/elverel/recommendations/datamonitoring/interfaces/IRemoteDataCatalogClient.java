package com.elverel.recommendations.datamonitoring.interfaces;

/**
 * Information about data catalog for the service usage.
 */
public interface IRemoteDataCatalogClient {
    /**
     * The datasource luid and the numeric site id together identify the datasource to check.
     */
    boolean isDatasourcesSuitableForDataFetching(String datasourceLuid, int siteId);
}
