/*
 * Maps one row of authorizable_permission_sets, which ties an authorizable object, named by a type
 * and an optional id on a site, to a PermissionSet through the permission_set_id foreign key. The
 * mapping annotations sit on the getters, so JPA reads and writes state through the getter and
 * setter pairs rather than through the fields directly.
 */
package com.elverel.domain.authorization.permissionsets.entity;

import com.elverel.domain.content.AuthorizableType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Dynamic insert and update make Hibernate send only non-null columns on insert and only changed
 * columns on update; primitive int properties are never null, so they are always written on
 * insert.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "authorizable_permission_sets")
public class AuthorizablePermissionSet implements Serializable {
  @Id
  @SequenceGenerator(name = "AuthorizablePermissionSetsGen", sequenceName = "authorizable_permission_sets_id_seq")
  @GeneratedValue(generator = "AuthorizablePermissionSetsGen")
  public int getId() {
    return m_id;
  }

  public void setId(int id) {
    m_id = id;
  }

  /**
   * Stored as the enum constant's name, so renaming a constant of AuthorizableType stops existing
   * rows from loading.
   */
  @Column(name = "authorizable_type")
  @Enumerated(EnumType.STRING)
  public AuthorizableType getAuthorizableType() {
    return m_authorizableType;
  }

  public void setAuthorizableType(AuthorizableType type) {
    m_authorizableType = type;
  }

  @Column(name = "authorizable_id")
  public Integer getAuthorizableId() {
    return m_authorizableId;
  }

  public void setAuthorizableId(Integer id) {
    m_authorizableId = id;
  }

  @Column(name = "site_id")
  public int getSiteId() {
    return m_siteId;
  }

  public void setSiteId(int siteId) {
    m_siteId = siteId;
  }

  @ManyToOne
  @JoinColumn(name = "permission_set_id")
  public PermissionSet getPermissionSet() {
    return m_permissionSet;
  }

  public void setPermissionSet(PermissionSet permissionSet) {
    m_permissionSet = permissionSet;
  }

  protected int m_id;
  protected AuthorizableType m_authorizableType;
  protected Integer m_authorizableId;
  protected int m_siteId;
  protected PermissionSet m_permissionSet;
}
