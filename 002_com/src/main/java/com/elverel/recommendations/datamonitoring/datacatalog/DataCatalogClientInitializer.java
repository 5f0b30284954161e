/*
 * Lazily creates and keeps one CatalogApolloClient for data monitoring. The factory is given fixed
 * names for the certificate, key file, passphrase and key alias, together with a fixed client id.
 * The getter is synchronized, so concurrent first callers share one creation attempt. A factory
 * failure is rethrown as IllegalStateException and leaves the field null.
 */
package com.elverel.recommendations.datamonitoring.datacatalog;

import com.elverel.catalog.CatalogApolloClient;
import com.elverel.datacatalogclient.DataCatalogClientFactory;
import com.elverel.datacatalogclient.DataCatalogClientFactoryException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the metadata API client of data monitoring once, on first use, with the backgrounder's
 * client certificate.
 */
@Component
public class DataCatalogClientInitializer {
    public static final String DATA_MONITORING_CLIENT_ID = "backgrounder.data-monitoring";

    /**
     * These key names are handed to the factory as they are; this class never reads what they
     * name.
     */
    private static final String BACKGROUNDER_CERT = "backgrounder-metadata-api.ssl.cert.bytes";
    private static final String BACKGROUNDER_KEY_FILE = "backgrounder-metadata-api.ssl.key.file_bytes";
    private static final String BACKGROUNDER_KEY_PASSWORD = "backgrounder-metadata-api.ssl.key.passphrase";
    private static final String BACKGROUNDER_KEY_ALIAS = "backgrounder-metadata-api.key";

    private final DataCatalogClientFactory m_dataCatalogClientFactory;
    /**
     * Guarded by the instance lock; it is read and written only inside the synchronized getter.
     */
    private CatalogApolloClient m_catalogApolloClient;

    @Autowired
    public DataCatalogClientInitializer(DataCatalogClientFactory dataCatalogClientFactory) {
        m_dataCatalogClientFactory = dataCatalogClientFactory;
    }

    /**
     * If creation fails, nothing is kept and the next call tries again.
     */
    public synchronized CatalogApolloClient getCatalogApolloClient() {
        // After one success, creation never runs again. Callers that waited on the lock see the
        // stored client and skip the factory.
        if (m_catalogApolloClient == null) {
            try {
                m_catalogApolloClient = m_dataCatalogClientFactory.createCatalogApolloClient(
                        BACKGROUNDER_CERT, BACKGROUNDER_KEY_FILE, BACKGROUNDER_KEY_PASSWORD, BACKGROUNDER_KEY_ALIAS,
                        DATA_MONITORING_CLIENT_ID);
            } catch (DataCatalogClientFactoryException e) {
                throw new IllegalStateException("Cannot create the data catalog client for data monitoring", e);
            }
        }
        return m_catalogApolloClient;
    }
}
