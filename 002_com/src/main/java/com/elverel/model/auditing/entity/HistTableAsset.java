/*
 * A JPA entity for one row of hist_table_assets, pairing a generated id with the id and name of
 * the table asset being recorded. Like the metric snapshot, it is mapped through its annotated
 * getters. Dynamic insert and update keep unset or unchanged columns out of the generated SQL.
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
 * Table asset snapshot saved as part of "historical events", in the hist_table_assets table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_table_assets")
public class HistTableAsset implements Serializable {

    protected Integer m_id;
    protected Integer m_tableAssetId;
    protected String m_name;

    /**
     * Needed by the persistence provider, which fills the fields through the setters after
     * construction.
     */
    public HistTableAsset() {
    }

    /**
     * The id is taken from hist_table_assets_id_seq on persist; until then it is null.
     */
    @Id
    @SequenceGenerator(name = "histTableAssetGen", sequenceName = "hist_table_assets_id_seq")
    @GeneratedValue(generator = "histTableAssetGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * The recorded asset's id is stored as a bare value, with no join mapped to the asset table.
     */
    @Column(name = "table_asset_id")
    public Integer getTableAssetId() {
        return m_tableAssetId;
    }

    public void setTableAssetId(Integer tableAssetId) {
        m_tableAssetId = tableAssetId;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
