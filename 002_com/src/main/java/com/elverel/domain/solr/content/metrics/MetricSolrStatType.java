/*
 * Maps each metric statistic between the camel-case name that clients use and the field name
 * stored in Solr, in both directions. Each constant carries both names. A static block indexes
 * every constant under each of its names, and fromClientName and fromSolrName look them up,
 * returning null for any name that was not registered.
 */
package com.elverel.domain.solr.content.metrics;

import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.solr.content.metrics.schema.MetricDocumentFields;

import java.util.HashMap;
import java.util.Map;

/**
 * Metric stat types, mapping between the client names and the Solr field names.
 */
public enum MetricSolrStatType {
    /**
     * Most client names come from IMetricService.MetricStatField, but the two-week total is given
     * as a literal string.
     */
    HITS_TOTAL(IMetricService.MetricStatField.hitsTotal.toString(),
            MetricDocumentFields.HITS_TOTAL.getName()),
    HITS_LAST_TWO_WEEKS_TOTAL("hitsLastTwoWeeksTotal",
            MetricDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getName()),
    HITS_LAST_ONE_MONTH_TOTAL(IMetricService.MetricStatField.hitsLastOneMonthTotal.toString(),
            MetricDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getName()),
    HITS_LAST_THREE_MONTHS_TOTAL(IMetricService.MetricStatField.hitsLastThreeMonthsTotal.toString(),
            MetricDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getName()),
    HITS_LAST_TWELVE_MONTHS_TOTAL(IMetricService.MetricStatField.hitsLastTwelveMonthsTotal.toString(),
            MetricDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getName()),
    FAVORITES_TOTAL(IMetricService.MetricStatField.favoritesTotal.toString(),
            MetricDocumentFields.FAVORITES_TOTAL.getName());

    //The client name is the camel case name used by clients.
    private String m_clientName;

    //The solr name is the field name stored in Solr.
    private String m_solrName;

    /**
     * Filled once in the static block. If two constants shared a name, the later constant would
     * replace the earlier one in the map.
     */
    private static final Map<String, MetricSolrStatType> CLIENT_STRING_TO_ENUM =
            new HashMap<String, MetricSolrStatType>();
    private static final Map<String, MetricSolrStatType> SOLR_STRING_TO_ENUM =
            new HashMap<String, MetricSolrStatType>();

    static {
        // The maps are filled here and not in the constructor, because an enum constructor cannot
        // refer to the class's static fields. All constants already exist by the time this block
        // runs.
        for (MetricSolrStatType type : MetricSolrStatType.values()) {
            CLIENT_STRING_TO_ENUM.put(type.m_clientName, type);
            SOLR_STRING_TO_ENUM.put(type.m_solrName, type);
        }
    }

    private MetricSolrStatType(String clientName, String solrName) {
        m_clientName = clientName;
        m_solrName = solrName;
    }

    public String toClientName() {
        return m_clientName;
    }

    public String toSolrName() {
        return m_solrName;
    }

    /**
     * For example, fromClientName(HITS_TOTAL.toClientName()) returns HITS_TOTAL, while an unknown
     * or null name returns null.
     */
    public static MetricSolrStatType fromClientName(String clientName) {
        return CLIENT_STRING_TO_ENUM.get(clientName);
    }

    /**
     * Reverse lookup by stored field name, so fromSolrName(FAVORITES_TOTAL.toSolrName()) returns
     * FAVORITES_TOTAL.
     */
    public static MetricSolrStatType fromSolrName(String solrName) {
        return SOLR_STRING_TO_ENUM.get(solrName);
    }

}
