/*
 * Maps one row of table_asset_sources, linking a table asset to a source named by a source id and
 * a SourceType within a site. ITableAssetSourceDao reads and deletes these links by table, by
 * source and by filter.
 */
package com.elverel.domain.content.tables.entity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.content.databases.SourceType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@javax.persistence.Table(name = "table_asset_sources")
public class TableSource extends BaseEntity implements Serializable {
  private final static ObjectMapper JSON_MAPPER = new ObjectMapper();

  private int m_id;
  private int m_siteId;
  private int m_tableAssetId;
  private int m_sourceId;
  private SourceType m_sourceType;
  private int m_tableAssetSources;

  @SequenceGenerator(name = "TableIdGenerator", sequenceName = "table_asset_sources_id_seq")
  @Id
  @GeneratedValue(generator = "TableIdGenerator")
  public int getId() {
    return m_id;
  }

  public void setId(int id) {
    m_id = id;
  }

  @Column(name = "site_id")
  public int getSiteId() {
    return m_siteId;
  }

  public void setSiteId(int siteId) {
    m_siteId = siteId;
  }

  /**
   * getTableId and setTableId map the table_asset_id column, which holds the id of the linked
   * table asset.
   */
  @Column(name = "table_asset_id")
  public int getTableId() {
    return m_tableAssetId;
  }

  public void setTableId(int tableAssetId) {
    m_tableAssetId = tableAssetId;
  }

  @Column(name = "source_id")
  public int getSourceId() {
    return m_sourceId;
  }

  public void setSourceId(int sourceId) {
    m_sourceId = sourceId;
  }

  /**
   * Stored by constant name, so renaming a SourceType constant leaves saved rows holding a name
   * that no longer maps, while reordering the constants is harmless.
   */
  @Column(name = "source_type")
  @Enumerated(EnumType.STRING)
  public SourceType getSourceType() {
    return m_sourceType;
  }

  public void setSourceType(SourceType sourceType) {
    m_sourceType = sourceType;
  }
}
