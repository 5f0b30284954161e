/*
 * Maps one row of mru_list_entries: a single use of a back end object inside one MruList, with the
 * object's id and kind, the time of use, a copy of its name and url, and the site id. The mapping
 * annotations sit on the getters, so Hibernate reads and writes state through these accessors.
 * With @DynamicInsert and @DynamicUpdate, Hibernate's generated SQL includes only non-null columns
 * on insert and only changed columns on update.
 */
package com.elverel.domain.content.recents.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

/**
 * This class represents an entry in a "Recents" MruList.
 *
 * - One entry correspond to one back end object (workbook, views, etc)
 * - Each entry is timestamped, to create the Recently Used order.
 * - mru_list_id is a foreign key to the user/list_type row identifying that list
 * - Uses useable_id and useable_type as a pointer to the back end object.
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="mru_list_entries")
@SuppressWarnings("squid:S1206")
public class MruListEntry implements Serializable {

  /**
   * Stored by constant name, so renaming a constant changes the strings written to useable_type;
   * MruListEntryDaoJpa maps each ObjectType it accepts onto one of these.
   */
  public enum UseableType {
    Tag,
    Workbook,
    View,
    Metric,
    Flow
  }

  private Integer m_id;

  /**
   * Holds the plain id of the owning MruList rather than an entity reference, so Hibernate does
   * not load or cascade to the list.
   */
  private Integer m_mruListId;

  /**
   * Together with m_useableType, this points to the back end object; the native upsert treats
   * (mru_list_id, useable_id) as the conflict key, so one list holds at most one row per object
   * id.
   */
  private Integer m_useableId;

  private UseableType m_useableType;

  // this field is NOT used for ordering
  private Integer m_position;

  /**
   * The recency key: every reader and the trimming query order by this column, with id breaking
   * ties, newest first.
   */
  private Date m_usedAt;

  /**
   * A copy of the object's name kept for display; updateNameByTypeAndUseableId rewrites it in
   * every list when the object is renamed.
   */
  private String m_usedObjName;

  private String m_usedObjUrl;

  /**
   * Copied from the caller at insert time so that cleanRecordsForSite can delete a site's entries
   * without joining to mru_lists.
   */
  private Integer m_siteId;

  //------------------------------------------------------------------------------------------------------------------
  //  Constructors.
  //------------------------------------------------------------------------------------------------------------------

  public MruListEntry() {
  }

  //------------------------------------------------------------------------------------------------------------------
  //  Hibernate Accessors.
  //------------------------------------------------------------------------------------------------------------------

  @SequenceGenerator(name = "MruListEntriesIdGenerator", sequenceName = "mru_list_entries_id_seq")
  @Id
  @GeneratedValue(generator = "MruListEntriesIdGenerator")
  public Integer getId() {
    return this.m_id;
  }

  public void setId(Integer m_id) {
    this.m_id = m_id;
  }

  @Column(name="mru_list_id")
  public Integer getMruListId() {
    return this.m_mruListId;
  }

  public void setMruListId(Integer mruListId) {
    this.m_mruListId = mruListId;
  }

  @Column(name="useable_id")
  public Integer getUseableId() {
    return this.m_useableId;
  }

  public void setUseableId(Integer useableId) {
    this.m_useableId = useableId;
  }

  /**
   * Written as the enum name, which is why the native insert binds useableType.toString() for this
   * column.
   */
  @Column(name="useable_type")
  @Enumerated(EnumType.STRING)
  public UseableType getUseableType() {
    return this.m_useableType;
  }

  public void setUseableType(UseableType type) {
    this.m_useableType = type;
  }

  @Column(name="position")
  public Integer getPosition() {
    return this.m_position;
  }

  public void setPosition(Integer position) {
    this.m_position = position;
  }

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name="used_at")
  public Date getUsedAt() {
    return this.m_usedAt;
  }

  public void setUsedAt(Date m_usedAt) {
    this.m_usedAt = m_usedAt;
  }

  /**
   * TextType maps the property to an unbounded SQL text column rather than a length-limited
   * varchar.
   */
  @Type(type="org.hibernate.type.TextType")
  @Column(name="usedobj_name")
  public String getUsedObjName() {
    return this.m_usedObjName;
  }

  public void setUsedObjName(String m_usedObjName) {
    this.m_usedObjName = m_usedObjName;
  }

  @Type(type="org.hibernate.type.TextType")
  @Column(name="usedobj_url")
  public String getUsedObjUrl() {
    return this.m_usedObjUrl;
  }

  public void setUsedObjUrl(String objUrl) {
    this.m_usedObjUrl = objUrl;
  }

  @Column(name="site_id")
  public Integer getSiteId() {
    return this.m_siteId;
  }

  public void setSiteId(Integer m_siteId) {
    this.m_siteId = m_siteId;
  }

}
