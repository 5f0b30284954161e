/*
 * Decides whether data can be fetched for a sheet by running two checks in order. The first is a
 * remote data catalog check that the view's data sources suit fetching. The second asks the view
 * data fetcher whether the view is user specific. Because the data source check returns early on
 * failure, the VQL session is used only when that check passes. Each check is timed and logged
 * with the view and site ids.
 */
package com.elverel.recommendations.datamonitoring;

import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSession;
import com.elverel.recommendations.datamonitoring.interfaces.IRemoteDataCatalogClient;
import com.elverel.recommendations.datamonitoring.interfaces.IViewDataFetcher;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataFetchingGate {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataFetchingGate.class);

    private final IViewDataFetcher m_viewDataFetcher;
    private final IRemoteDataCatalogClient m_dataCatalogClient;

    @Autowired
    public DataFetchingGate(IViewDataFetcher viewDataFetcher, IRemoteDataCatalogClient dataCatalogClient) {
        m_viewDataFetcher = viewDataFetcher;
        m_dataCatalogClient = dataCatalogClient;

    }

    /**
     * Returns true only when the data sources are suitable and the view is not user specific;
     * exceptions from the catalog client propagate to the caller.
     */
    public boolean canFetchDataForSheet(SheetIdentifier sheetIdentifier, IDataMonitoringVQLSession session) throws Exception {
    	//first quickly check if data sources are viable
        if (!isDatasourcesSuitableForDataFetching(sheetIdentifier)) {
            LOGGER.info("viewId={}, siteId={} is not valid for fetching data because it is not extract based",
                    sheetIdentifier.getServerViewId(), sheetIdentifier.getSiteId());
            return false;
        }
        // then check most resource-intensive with is user specific views
        if (isUserSpecific(sheetIdentifier, session)) {
            LOGGER.info("viewId={}, siteId={} is not valid for fetching data because it is user specific",
                    sheetIdentifier.getServerViewId(), sheetIdentifier.getSiteId());
            return false;
        }
        LOGGER.info("viewId={}, siteId={} is valid for fetching data",
                    sheetIdentifier.getServerViewId(), sheetIdentifier.getSiteId());
        return true;

    }

    private boolean isDatasourcesSuitableForDataFetching(SheetIdentifier sheetIdentifier) throws Exception {
        Instant startTime = Instant.now();
        // The catalog is queried by the view's LUID as a string plus the site id, while the log
        // lines report the server view id.
        String viewLuid = sheetIdentifier.getServerViewLuid().toString();
        int siteId = sheetIdentifier.getSiteId();
        boolean suitableForDataFetching =  m_dataCatalogClient.isDatasourcesSuitableForDataFetching(viewLuid, siteId);
        // Elapsed time is the difference of epoch milliseconds; for example, a start at 1000 ms
        // and an end at 1250 ms logs 250 ms. Nothing is logged when the catalog call throws.
        long duration = Instant.now().toEpochMilli() - startTime.toEpochMilli();
        LOGGER.info("isDatasourcesSuitableForDataFetching succeeded, took {} ms. viewId={}, siteId={}, suitableForDataFetching={}",
                duration, sheetIdentifier.getServerViewId(), siteId, suitableForDataFetching);
        return suitableForDataFetching;
    }

    private boolean isUserSpecific(SheetIdentifier sheetIdentifier, IDataMonitoringVQLSession session) {
        Instant startTime = Instant.now();
        boolean isUserSpecific = m_viewDataFetcher.isUserSpecific(session);
        long duration = Instant.now().toEpochMilli() - startTime.toEpochMilli();
        LOGGER.info("isUserSpecificView succeeded, took {} ms. viewId={}, siteId={}, isUserSpecific={}",
                duration, sheetIdentifier.getServerViewId(), sheetIdentifier.getSiteId(), isUserSpecific);
        return isUserSpecific;
    }
}
