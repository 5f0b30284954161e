/*
 * Maps one row of permission_sets, the record that AuthorizablePermissionSet and PermissionSetItem
 * both point at through their permission_set_id join columns. Each set belongs to a
 * PermissionSetClassEntity through a many-to-one link and carries a site id, a string key and an
 * optional date column.
 */
package com.elverel.domain.authorization.permissionsets.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "permission_sets")
public class PermissionSet implements Serializable {
  @Id
  @SequenceGenerator(name = "PermissionSetsGen", sequenceName = "permission_sets_id_seq")
  @GeneratedValue(generator = "PermissionSetsGen")
  public int getId() {
    return m_id;
  }

  public void setId(int id) {
    m_id = id;
  }

  /**
   * Many-to-one with default settings, so loading a set also loads its class row eagerly.
   */
  @ManyToOne
  @JoinColumn(name = "permission_set_class_id")
  public PermissionSetClassEntity getPermissionSetClass() {
    return m_permissionSetClass;
  }

  public void setPermissionSetClass(PermissionSetClassEntity permissionSetClass) {
    m_permissionSetClass = permissionSetClass;
  }

  @Column(name = "site_id")
  public int getSiteId() {
    return m_siteId;
  }

  public void setSiteId(int siteId) {
    m_siteId = siteId;
  }

  /**
   * A nullable Date; with dynamic insert a null value leaves the column out of the INSERT, so any
   * database default applies.
   */
  @Column(name = "delete_if_unreferenced_after")
  public Date getDeleteIfUnreferencedAfter() {
    return m_deleteIfUnreferencedAfter;
  }

  public void setDeleteIfUnreferencedAfter(Date deleteIfUnreferencedAfter) {
    m_deleteIfUnreferencedAfter = deleteIfUnreferencedAfter;
  }

  @Column(name = "permission_set_key")
  public String getPermissionSetKey() {
    return m_permissionSetKey;
  }

  public void setPermissionSetKey(String permissionSetKey) {
    m_permissionSetKey = permissionSetKey;
  }

  /**
   * Primitive int fields start at zero, so a site id that is never set is stored as 0 rather than
   * NULL.
   */
  protected int m_id;
  protected PermissionSetClassEntity m_permissionSetClass;
  protected int m_siteId;
  protected Date m_deleteIfUnreferencedAfter;
  protected String m_permissionSetKey;
}
