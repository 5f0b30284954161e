/*
 * Holds a mined association model (group name, item indexer, frequent itemsets, table joins and
 * site) and converts it to and from its entity form. In the entity, the indexer, itemsets and
 * joins are stored as JSON strings written and read through one shared Jackson mapper.
 */
package com.elverel.recommendations.ml.associations;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.recommendations.ml.domain.AssociationRulesEntity;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssociationRules {

    private static final Logger LOGGER = LoggerFactory.getLogger(AssociationRules.class);
    /**
     * A single mapper is shared by from and createEntity, so both use the same serialization
     * settings.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private String m_groupName;
    private ItemIndexer m_indexer;
    private FrequentItemSets m_itemSets;
    private TableJoins m_joins;
    private Integer m_siteId;

    /** @return null if mapping was unsuccessful */
    public static AssociationRules from(AssociationRulesEntity entity) {
        try {
            AssociationRules model = new AssociationRules();
            model.setGroupName(entity.getGroupName());
            // Any unreadable JSON column throws IOException, which discards the partly filled
            // model and yields null.
            model.setIndexer(OBJECT_MAPPER.readValue(entity.getJsonIndexer(), ItemIndexer.class));
            model.setItemSets(OBJECT_MAPPER.readValue(entity.getJsonItemSets(), FrequentItemSets.class));
            model.setJoins(OBJECT_MAPPER.readValue(entity.getJsonJoins(), TableJoins.class));
            model.setSiteId(entity.getSiteId());
            return model;
        } catch (IOException e) {
            // The cause is logged here because callers only see null.
            LOGGER.error("Could not load association model", e);
            return null;
        }
    }

    public AssociationRulesEntity createEntity() throws JsonProcessingException {
        AssociationRulesEntity entity = new AssociationRulesEntity();
        // Stamps the entity with the time of this call.
        entity.setCreatedAt(new Date());
        entity.setGroupName(m_groupName);
        // A serialization failure propagates as JsonProcessingException before any entity is
        // returned.
        entity.setJsonIndexer(OBJECT_MAPPER.writeValueAsString(m_indexer));
        entity.setJsonItemSets(OBJECT_MAPPER.writeValueAsString(m_itemSets));
        entity.setJsonJoins(OBJECT_MAPPER.writeValueAsString(m_joins));
        entity.setSiteId(m_siteId);
        return entity;
    }

    /**
     * These setters are package-private, so only code in this package, such as from, can fill in a
     * model.
     */
    void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }

    public String getGroupName() {
        return m_groupName;
    }
    void setGroupName(String groupName) {
        this.m_groupName = groupName;
    }
    public ItemIndexer getIndexer() {
        return m_indexer;
    }
    void setIndexer(ItemIndexer indexer) {
        this.m_indexer = indexer;
    }
    public FrequentItemSets getItemSets() {
        return m_itemSets;
    }
    void setItemSets(FrequentItemSets itemSets) {
        this.m_itemSets = itemSets;
    }
    public TableJoins getJoins() {
        return m_joins;
    }
    void setJoins(TableJoins joins) {
        this.m_joins = joins;
    }
}
