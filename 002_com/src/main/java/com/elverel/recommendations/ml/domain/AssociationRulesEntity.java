/*
 * JPA entity for the ML_ASSOCIATION_RULES table in the recommendations schema, holding
 * association-rule output for a group name and a site. The item sets, the indexer and the joins
 * are kept as raw JSON text, and nothing here parses or checks them. The creation time has a
 * setter but no getter.
 */
package com.elverel.recommendations.ml.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "ML_ASSOCIATION_RULES", schema = "recommendations")
public class AssociationRulesEntity implements Serializable {

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getJsonItemSets() {
        return jsonItemSets;
    }

    public void setJsonItemSets(String jsonItemSets) {
        this.jsonItemSets = jsonItemSets;
    }

    public String getJsonIndexer() {
        return jsonIndexer;
    }

    public void setJsonIndexer(String jsonIndexer) {
        this.jsonIndexer = jsonIndexer;
    }

    public String getJsonJoins() {
        return jsonJoins;
    }

    public void setJsonJoins(String jsonJoins) {
        this.jsonJoins = jsonJoins;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public Integer getSiteId() {
        return siteId;
    }

    /**
     * With allocationSize 1, each insert takes exactly one value from the database sequence, so no
     * block of ids is reserved in memory ahead of use.
     */
    @Column(name = "ID")
    @Id
    @SequenceGenerator(name = "AssociationRulesSeq", sequenceName = "recommendations.ml_association_rules_id_seq",  allocationSize = 1)
    @GeneratedValue(generator = "AssociationRulesSeq")
    private int id;

    @Column(name = "GROUP_NAME")
    private String groupName;

    /**
     * Stays null unless setCreatedAt is called before the row is written.
     */
    @Column(name = "CREATED_AT")
    private Date createdAt;

    /**
     * Hibernate's TextType stores the JSON as a long text column rather than a bounded varchar.
     * The same mapping is used for the indexer and joins columns below.
     */
    @Column(name = "JSON_ITEM_SETS")
    @Lob
    @Type(type="org.hibernate.type.TextType")
    private String jsonItemSets;

    @Column(name = "JSON_INDEXER")
    @Lob
    @Type(type="org.hibernate.type.TextType")
    private String jsonIndexer;

    @Column(name = "JSON_JOINS")
    @Lob
    @Type(type="org.hibernate.type.TextType")
    private String jsonJoins;

    /**
     * Boxed so that a row can have no site.
     */
    @Column(name = "SITE_ID")
    private Integer siteId;

}
