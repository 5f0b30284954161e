/*
 * Maps one row of materialized_sheets_to_queries, which ties a view id to a materialized query id
 * within a site. These are plain int columns with no mapped association. The id comes from
 * materialized_sheets_to_queries_id_seq, and the mapping annotations are on the getters, so
 * Hibernate uses property access.
 */
package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_sheets_to_queries")
public class MaterializedSheetsToQueriesEntity implements Serializable {

    private int m_id;
    private int m_viewId;
    private int m_materializedQueryId;
    private int m_siteId;

    /**
     * JPA needs a no-argument constructor to build loaded rows. Declaring the three-argument
     * constructor below removes the implicit one, so this constructor must stay.
     */
    public MaterializedSheetsToQueriesEntity() {}

    /**
     * This constructor sets the three link columns and leaves the id at 0, for Hibernate to fill
     * from the sequence on persist.
     */
    public MaterializedSheetsToQueriesEntity(int viewId, int materializedQueryId, int siteId) {
        m_viewId = viewId;
        m_materializedQueryId = materializedQueryId;
        m_siteId = siteId;
    }

    @Id
    @SequenceGenerator(name = "materializedSheetsToQueriesIDGen", sequenceName = "materialized_sheets_to_queries_id_seq")
    @GeneratedValue(generator = "materializedSheetsToQueriesIDGen")
    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    @Column(name = "view_id")
    public int getViewId() {
        return m_viewId;
    }

    public void setViewId(int viewId) {
        m_viewId = viewId;
    }

    @Column(name = "materialized_query_id")
    public int getMaterializedQueryId() {
        return m_materializedQueryId;
    }

    public void setMaterializedQueryId(int materializedQueryId) {
        m_materializedQueryId = materializedQueryId;
    }

    @Column(name = "site_id")
    public int getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        m_siteId = siteId;
    }
}
