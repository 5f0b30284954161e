/*
 * JPA entity mapped to hist_column_assets, holding a column asset's id and name under its own id
 * drawn from hist_column_assets_id_seq. DynamicInsert leaves null properties out of the insert,
 * and DynamicUpdate sends only changed columns, as Hibernate builds each statement at write time.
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
 * Column asset snapshot saved as part of "historical events", in the hist_column_assets table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_column_assets")
public class HistColumnAsset implements Serializable {

    protected Integer m_id;
    /**
     * Boxed, so an unset column asset id is null and, through DynamicInsert, is left out of the
     * insert.
     */
    protected Integer m_columnAssetId;
    protected String m_name;

    public HistColumnAsset() {
    }

    @Id
    @SequenceGenerator(name = "histColumnAssetGen", sequenceName = "hist_column_assets_id_seq")
    @GeneratedValue(generator = "histColumnAssetGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "column_asset_id")
    public Integer getColumnAssetId() {
        return m_columnAssetId;
    }

    public void setColumnAssetId(Integer columnAssetId) {
        m_columnAssetId = columnAssetId;
    }

    @Column(name = "name")
    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
