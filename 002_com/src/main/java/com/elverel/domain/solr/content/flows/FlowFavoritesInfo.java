/*
 * Holds a flow's favorites total and maps stat names between their client form and their Solr
 * field name. StatType pairs each constant with its IFlowService.FlowStatField name and its
 * FlowDocumentFields name. Two lookup maps, built once when the class loads, resolve either form
 * back to the constant.
 */
package com.elverel.domain.solr.content.flows;

import com.elverel.domain.content.flows.IFlowFavoritesInfo;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.solr.content.flows.schema.FlowDocumentFields;

import java.util.HashMap;
import java.util.Map;

public class FlowFavoritesInfo implements IFlowFavoritesInfo {

    /**
     * May be null; getFavoritesTotal returns it unchanged.
     */
    private final Long m_favoritesTotal;

    public enum StatType {
        FAVORITES_TOTAL(IFlowService.FlowStatField.favoritesTotal.toString(), FlowDocumentFields.FAVORITES_TOTAL.getName());

        private String m_clientName;
        private String m_solrName;

        private static final Map<String, StatType> CLIENT_STRING_TO_ENUM;
        private static final Map<String, StatType> SOLR_STRING_TO_ENUM;

        static {
            // The maps are filled in a static block because enum constructors cannot reach static
            // fields. By the time this block runs every constant exists, so values() covers them
            // all, and a repeated name would leave only the later constant in a map.
            CLIENT_STRING_TO_ENUM = new HashMap<>();
            SOLR_STRING_TO_ENUM = new HashMap<>();
            for (StatType type : StatType.values()) {
                CLIENT_STRING_TO_ENUM.put(type.m_clientName, type);
                SOLR_STRING_TO_ENUM.put(type.m_solrName, type);
            }
        }

        StatType(String clientName, String solrName) {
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
         * Returns a StatType formed from a raw String, or null if there is no StatType
         * attached to the String
         */
        public static StatType fromClientName(String clientName) {
            return CLIENT_STRING_TO_ENUM.get(clientName);
        }

        /**
         * Returns a StatType formed from a solrName String, or null if there is no StatType
         * attached to the String
         */
        public static StatType fromSolrName(String solrName) {
            return SOLR_STRING_TO_ENUM.get(solrName);
        }
    }

    public FlowFavoritesInfo(Long favoritesTotal) {
        m_favoritesTotal = favoritesTotal;
    }

    @Override
    public Long getFavoritesTotal() {
        return m_favoritesTotal;
    }
}
