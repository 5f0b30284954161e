/*
 * Pairs each datasource usage statistic with two names: the one clients use and the Solr field
 * name taken from UnifiedDatasourceDocumentFields. Two static maps built at class load allow
 * lookup in either direction, so a client-side stat name can be resolved to its constant and from
 * there to its Solr field.
 */
package com.elverel.domain.solr.content.datasources;

import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;

import java.util.HashMap;
import java.util.Map;

/**
 * Of the seven constants, six take their client name from IDatasourceService.DatasourceStatField,
 * while HITS_LAST_TWO_WEEKS_TOTAL gives its client name as a literal.
 */
public enum UnifiedDataConnectionSolrStatType
{
    HITS_TOTAL(IDatasourceService.DatasourceStatField.hitsTotal.toString(), UnifiedDatasourceDocumentFields.HITS_TOTAL.getName()),
    HITS_LAST_TWO_WEEKS_TOTAL("hitsLastTwoWeeksTotal", UnifiedDatasourceDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getName()),
    HITS_LAST_ONE_MONTH_TOTAL(IDatasourceService.DatasourceStatField.hitsLastOneMonthTotal.toString(), UnifiedDatasourceDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getName()),
    HITS_LAST_THREE_MONTHS_TOTAL(IDatasourceService.DatasourceStatField.hitsLastThreeMonthsTotal.toString(), UnifiedDatasourceDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getName()),
    HITS_LAST_TWELVE_MONTHS_TOTAL(IDatasourceService.DatasourceStatField.hitsLastTwelveMonthsTotal.toString(), UnifiedDatasourceDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getName()),
    FAVORITES_TOTAL(IDatasourceService.DatasourceStatField.favoritesTotal.toString(), UnifiedDatasourceDocumentFields.FAVORITES_TOTAL.getName()),
    CONNECTED_WORKBOOKS_COUNT(IDatasourceService.DatasourceStatField.connectedWorkbooksCount.toString(), UnifiedDatasourceDocumentFields.CONNECTED_WORKBOOKS_COUNT.getName());

    /**
     * Both names are set once by the constructor and serve as the keys of the lookup maps below.
     */
    private String m_clientName;
    private String m_solrName;

    private UnifiedDataConnectionSolrStatType(final String clientName,
                                              final String solrName)
    {
        m_clientName = clientName;
        m_solrName = solrName;
    }

    public String toClientName()
    {
        return m_clientName;
    }

    public String toSolrName()
    {
        return m_solrName;
    }

    private static final Map<String, UnifiedDataConnectionSolrStatType> CLIENT_STRING_TO_ENUM = new HashMap<String, UnifiedDataConnectionSolrStatType>();
    private static final Map<String, UnifiedDataConnectionSolrStatType> SOLR_STRING_TO_ENUM = new HashMap<String, UnifiedDataConnectionSolrStatType>();

    /**
     * Filled here rather than in the constructor, because enum constants are built before these
     * static maps exist; if two constants shared a name, the later one in declaration order would
     * win.
     */
    static
    {
        for(final UnifiedDataConnectionSolrStatType type : UnifiedDataConnectionSolrStatType.values())
        {
            CLIENT_STRING_TO_ENUM.put(type.m_clientName, type);
            SOLR_STRING_TO_ENUM.put(type.m_solrName, type);
        }
    }

    /**
     * Returns null for any name no constant carries, null included, so callers must check the
     * result; e.g. "hitsLastTwoWeeksTotal" gives HITS_LAST_TWO_WEEKS_TOTAL.
     */
    public static UnifiedDataConnectionSolrStatType fromClientName(final String clientName)
    {
        return CLIENT_STRING_TO_ENUM.get(clientName);
    }

    /**
     * Same lookup, keyed by Solr field name instead.
     */
    public static UnifiedDataConnectionSolrStatType fromSolrName(final String solrName)
    {
        return SOLR_STRING_TO_ENUM.get(solrName);
    }
}
