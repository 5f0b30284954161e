package com.elverel.domain.solr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.SortOrderClause;
import com.elverel.domain.solr.content.datasources.core.UnifiedDatasourceCoreProperties;
import com.elverel.solr.Core;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The unified data source core's sort functions (solrconfig.xml's value source parsers), sorted as the search code sorts
 * a data source list, in the standalone Solr (stubs/solr/StandaloneSolr) started in this JVM on a free loopback port;
 * and the search strings that the search code turns into queries.
 */
class SortAndFilterHelperIT {

    private static final UnifiedDatasourceCoreProperties PROPERTIES = new UnifiedDatasourceCoreProperties();

    private static HttpSolrClient s_datasources;

    @BeforeAll
    static void startSolrWithDatasources() throws Exception {
        PROPERTIES.buildLookupMaps(); // as the search service's context does (@PostConstruct)
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        solr.StandaloneSolr.main(new String[] {String.valueOf(port), Files.createTempDirectory("solr-home").toString()});
        s_datasources = new HttpSolrClient.Builder("http://127.0.0.1:" + port + "/solr/unified_datasource").build();
        // connection types ranked differently in English and German; a live connection has no extract refresh date
        s_datasources.add(Arrays.asList(datasource(1, "postgres", "2024-03-01T10:00:00.250Z"),
                datasource(2, "sqlserver", "2024-01-15T08:30:00.100Z"), datasource(3, "genericodbc", "2024-06-20T12:00:00.500Z"),
                datasource(4, "excel-direct", null), datasource(5, "nosuchconnector", "2023-11-05T23:59:59.999Z")));
        s_datasources.commit();
    }

    @AfterAll
    static void closeClient() throws Exception {
        s_datasources.close();
    }

    @Test
    void connectionTypesSortByTheRanksOfTheUsersLanguageUnknownTypesLast() throws Exception {
        assertEquals(Arrays.asList(4, 2, 3, 1, 5), sorted("connectionTypeDisplayName", true, "en"));
        assertEquals(Arrays.asList(3, 4, 2, 1, 5), sorted("connectionTypeDisplayName", true, "de"));
    }

    @Test
    void extractRefreshDatesSortWithLiveConnectionsAsTheMostRecent() throws Exception {
        assertEquals(Arrays.asList(4, 3, 1, 2, 5), sorted("lastRefreshedAt", false, "en"));
        assertEquals(Arrays.asList(5, 2, 1, 3, 4), sorted("lastRefreshedAt", true, "en"));
    }

    /** The search box's text as the search code turns it into a query: a NOT keeps its term out, and a value keeps its colons. */
    @Test
    void searchStringsKeepNotBeforeTheirTermAndTheWholeValue() {
        assertEquals("foo* NOT bar*", SearchStringParser.parse(Core.WORKBOOK, "foo type:x NOT bar"));
        assertEquals("name:a\\:b*", SearchStringParser.parse(Core.WORKBOOK, "name:a:b"));
    }

    private static List<Integer> sorted(String field, boolean ascending, String language) throws Exception {
        final SolrQuery query = new SolrQuery("*:*");
        SortAndFilterHelper.addSortOrderClauses(PROPERTIES, query,
                Collections.singletonList(new SortOrderClause(field, ascending)),
                new ISolrReader.UserParams(1, null, 1, false, false, Collections.emptyList(), language));
        return s_datasources.query(query).getResults().stream().map(d -> (Integer) d.getFieldValue("id")).collect(Collectors.toList());
    }

    private static SolrInputDocument datasource(int id, String connectionType, String extractUpdatedAt) {
        final SolrInputDocument document = new SolrInputDocument();
        document.setField("id", id);
        document.setField("site_id", 1);
        document.setField("type_of_connection", connectionType);
        if (extractUpdatedAt != null) {
            document.setField("extract_updated_at", extractUpdatedAt);
        }
        return document;
    }
}
