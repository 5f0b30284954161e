package com.elverel.domain.content.recents.entity;

import com.elverel.domain.content.recents.ObjectType;

import java.io.Serializable;
import java.util.Objects;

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

/**
 * This class represents a list used for the "Recents" feature for a user.
 *
 * - The "Recents" item location of objects such as Workbooks, Views, Metrics,
 * Tags and Flows. See MruListEntry for details.
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name="mru_lists")
@SuppressWarnings("squid:S1206")
public class MruList implements Serializable {

  /**
   * Null until persisted, then assigned from mru_lists_id_seq.
   */
  private Integer m_id;

  private int m_userId;

  private ObjectType m_listType;

  /**
   * Used for demarcation of rows belonging to a site.
   * The site id for the associated User (m_userId) is stored here during creation.
   */
  private Integer m_siteId;

  //------------------------------------------------------------------------------------------------------------------
  //  Constructors.
  //------------------------------------------------------------------------------------------------------------------

  public MruList() {
  }

  /**
   * siteId should be the owning user's site, because site cleanup deletes rows by this column.
   */
  public MruList(int userId, ObjectType listType, int siteId) {
    m_userId = userId;
    m_listType = listType;
    m_siteId = siteId;
  }

  //------------------------------------------------------------------------------------------------------------------
  //  Hibernate Accessors.
  //------------------------------------------------------------------------------------------------------------------

  @SequenceGenerator(name = "MruListIdGenerator", sequenceName = "mru_lists_id_seq")
  @Id
  @GeneratedValue(generator = "MruListIdGenerator")
  public Integer getId() {
    return this.m_id;
  }

  public void setId(Integer m_id) {
    this.m_id = m_id;
  }

  /**
   * Stored as the enum name, so renaming an ObjectType constant stops existing rows from matching
   * by type.
   */
  @Column(name="list_type")
  @Enumerated(EnumType.STRING)
  public ObjectType getListType() {
    return this.m_listType;
  }

  public void setListType(ObjectType listType) {
    this.m_listType = listType;
  }

  @Column(name="user_id")
  public int getUserId() {
    return this.m_userId;
  }

  public void setUserId(int m_userId) {
    this.m_userId = Objects.requireNonNull(m_userId);
  }

  @Column(name="site_id")
  public Integer getSiteId() {
    // Null for a list built with the no-argument constructor unless setSiteId is called, and such
    // a row is skipped by site cleanup.
    return this.m_siteId;
  }

  public void setSiteId(Integer m_siteId) {
    this.m_siteId = m_siteId;
  }

}
