/*
 * Answers whether a sheet's server view draws on datasources that the data catalog finds suitable
 * for fetching data, by asking the remote catalog client with the view's LUID as a string and the
 * site id. Any runtime failure of that call is logged with the view, site and user and turned into
 * false, so callers treat the sheet as having no active extract instead of failing.
 */
package com.elverel.recommendations.datamonitoring.datacatalog;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.recommendations.datamonitoring.SheetIdentifier;
import com.elverel.recommendations.datamonitoring.interfaces.IRemoteDataCatalogClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Tells whether a sheet's data comes from extracts that were refreshed recently, as the data
 * catalog reports it. A failed lookup counts as no active extract.
 */
@Component
public class ActiveExtractViewFilter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActiveExtractViewFilter.class);

    private final IRemoteDataCatalogClient m_dataCatalogClient;

    @Autowired
    public ActiveExtractViewFilter(IRemoteDataCatalogClient dataCatalogClient) {
        m_dataCatalogClient = dataCatalogClient;
    }

    public boolean hasActiveExtract(IAuthenticatedUser user, SheetIdentifier sheet) {
        try {
            // The user is not sent to the catalog; it appears only in the warning below.
            return m_dataCatalogClient.isDatasourcesSuitableForDataFetching(sheet.getServerViewLuid().toString(),
                    sheet.getSiteId());
        } catch (RuntimeException e) {
            LOGGER.warn("Could not check the extracts of view {} on site {} for user {}", sheet.getServerViewId(),
                    sheet.getSiteId(), user.getUserId(), e);
            return false;
        }
    }
}
