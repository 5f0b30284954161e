/*
 * JPA entity mapped to hist_database_assets, holding a database asset's id and name under a row id
 * from hist_database_assets_id_seq. Hibernate builds each insert and update at write time: null
 * properties are left out of inserts, and only changed columns are updated.
 */
package com.elverel.model.auditing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Database asset snapshot saved as part of "historical events", in the hist_database_assets table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_database_assets")
public class HistDatabaseAsset implements Serializable {

    protected Integer m_id;
    protected Integer m_databaseAssetId;
    protected String m_name;

    public HistDatabaseAsset() {
    }

    /**
     * Annotations on getters give property access; the sequence generator fills the id, which is
     * null before persist.
     */
    @Id
    @SequenceGenerator(name = "histDatabaseAssetGen", sequenceName = "hist_database_assets_id_seq")
    @GeneratedValue(generator = "histDatabaseAssetGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "database_asset_id")
    public Integer getDatabaseAssetId() {
        return m_databaseAssetId;
    }

    public void setDatabaseAssetId(Integer databaseAssetId) {
        m_databaseAssetId = databaseAssetId;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
