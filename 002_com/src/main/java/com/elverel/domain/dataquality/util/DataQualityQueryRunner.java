/*
 * Queries the data catalog for the upstream data quality warnings of a workbook or a view. The
 * catalog client is built on first use from fixed property keys and a client id, then cached in a
 * field that both query methods share. Each query sends the site and user ids as headers. It
 * returns the warnings of the first item in the reply, or an empty list when the reply is empty.
 */
package com.elverel.domain.dataquality.util;

import com.elverel.catalog.CatalogApolloClient;
import com.elverel.catalog.GetViewUpstreamWarningsQuery;
import com.elverel.catalog.GetWorkbookUpstreamWarningsQuery;
import com.elverel.datacatalogclient.DataCatalogClientFactory;
import com.elverel.datacatalogclient.DataCatalogClientFactoryException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataQualityQueryRunner {
    public static final String DQW_CLIENT_ID = "backgrounder.DQW-in-Subscription";

    /**
     * These four keys and the client id are passed unchanged to the client factory, which resolves
     * the TLS material they name.
     */
    public static final String BACKGROUNDER_CERT = "backgrounder-metadata-api.ssl.cert.bytes";
    public static final String BACKGROUNDER_KEY_FILE = "backgrounder-metadata-api.ssl.key.file_bytes";
    public static final String BACKGROUNDER_KEY_PASSWORD = "backgrounder-metadata-api.ssl.key.passphrase";
    public static final String BACKGROUNDER_KEY_ALIAS = "backgrounder-metadata-api.key";

    private DataCatalogClientFactory m_dataCatalogClientFactory;
    /**
     * Stays null until the first getCatalogApolloClient call, then holds the one client reused by
     * every later query.
     */
    private CatalogApolloClient m_catalogApolloClient;

    @Autowired
    public DataQualityQueryRunner(DataCatalogClientFactory dataCatalogClientFactory) {
        m_dataCatalogClientFactory = dataCatalogClientFactory;
    }

    /**
     * Synchronized so that concurrent first calls build only one client. If creation throws, the
     * field stays null and the next call tries again.
     */
    public synchronized CatalogApolloClient getCatalogApolloClient() throws DataCatalogClientFactoryException {
        if (m_catalogApolloClient == null) {
            m_catalogApolloClient = createCatalogApolloClient();
        }
        return m_catalogApolloClient;
    }

    private CatalogApolloClient createCatalogApolloClient() throws DataCatalogClientFactoryException {
        CatalogApolloClient catalogApolloClient = m_dataCatalogClientFactory.createCatalogApolloClient(
                BACKGROUNDER_CERT,
                BACKGROUNDER_KEY_FILE,
                BACKGROUNDER_KEY_PASSWORD,
                BACKGROUNDER_KEY_ALIAS,
                DQW_CLIENT_ID);
        return catalogApolloClient;
    }

    public List<GetWorkbookUpstreamWarningsQuery.UpstreamDataQualityWarning>
    getWorkbookUpstreamWarnings(String workbookLuid, int siteId, int userId) throws Exception {
        CatalogApolloClient client = getCatalogApolloClient();
        // Ids travel as decimal strings; for example, siteId 7 and userId 42 become "7" and "42".
        Map<String, String> headers = new HashMap<>();
        headers.put("site-id", Integer.toString(siteId));
        headers.put("user-id", Integer.toString(userId));
        List<GetWorkbookUpstreamWarningsQuery.Workbook> workbooks = client.getWorkbookUpstreamWarnings(headers, workbookLuid);
        // An empty reply yields an empty list rather than an error. When several workbooks come
        // back, only the first one's warnings are returned.
        if (workbooks.isEmpty()) {
            return Collections.emptyList();
        }
        GetWorkbookUpstreamWarningsQuery.Workbook workbook = workbooks.get(0);
        return workbook.upstreamDataQualityWarnings();
    }

    public List<GetViewUpstreamWarningsQuery.UpstreamDataQualityWarning>
    getViewUpstreamWarnings(String viewLuid, int siteId, int userId) throws Exception {
        CatalogApolloClient client = getCatalogApolloClient();
        Map<String, String> headers = new HashMap<>();
        headers.put("site-id", Integer.toString(siteId));
        headers.put("user-id", Integer.toString(userId));
        List<GetViewUpstreamWarningsQuery.View> views = client.getViewUpstreamWarnings(headers, viewLuid);
        // Same handling as the workbook query: an empty reply gives an empty list, otherwise only
        // the first view is used.
        if (views.isEmpty()) {
            return Collections.emptyList();
        }
        GetViewUpstreamWarningsQuery.View view = views.get(0);
        return view.upstreamDataQualityWarnings();
    }

}
