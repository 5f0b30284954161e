/*
 * Maps one row of permission_set_items: a single permission value granted to one grantee, named by
 * an id plus a grantee type, for one capability within a PermissionSet on a site. Items reach
 * their set through the many-to-one permission_set_id column, the same key
 * AuthorizablePermissionSet uses, so items and assignments meet at the set.
 */
package com.elverel.domain.authorization.permissionsets.entity;

import com.elverel.domain.authorization.IPermission;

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

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "permission_set_items")
public class PermissionSetItem implements Serializable {
  @Id
  @SequenceGenerator(name = "PermissionSetItemsGen", sequenceName = "permission_set_items_id_seq")
  @GeneratedValue(generator = "PermissionSetItemsGen")
  public int getId() {
    return m_id;
  }

  public void setId(int id) {
    m_id = id;
  }

  @Column(name = "grantee_id")
  public int getGranteeId() {
    return m_granteeId;
  }

  public void setGranteeId(int granteeId) {
    m_granteeId = granteeId;
  }

  /**
   * Persisted as the GranteeType constant's name rather than its ordinal, so reordering constants
   * is harmless but renaming one stops existing rows from loading.
   */
  @Column(name = "grantee_type")
  @Enumerated(EnumType.STRING)
  public IPermission.GranteeType getGranteeType() {
    return m_granteeType;
  }

  public void setGranteeType(IPermission.GranteeType granteeType) {
    m_granteeType = granteeType;
  }

  @Column(name = "capability_id")
  public int getCapabilityId() {
    return m_capabilityId;
  }

  public void setCapabilityId(int capabilityId) {
    m_capabilityId = capabilityId;
  }

  /**
   * Raw int copied straight to the permission column, with no range check in this class.
   */
  @Column(name = "permission")
  public int getPermission() {
    return m_permission;
  }

  public void setPermission(int permission) {
    m_permission = permission;
  }

  /**
   * The default many-to-one fetch is eager, so loading an item also loads its PermissionSet and,
   * through that, the set's class.
   */
  @ManyToOne
  @JoinColumn(name = "permission_set_id")
  public PermissionSet getPermissionSet() {
    return m_permissionSet;
  }

  public void setPermissionSet(PermissionSet permissionSet) {
    m_permissionSet = permissionSet;
  }

  @Column(name = "site_id")
  public int getSiteId() {
    return m_siteId;
  }

  public void setSiteId(int siteId) {
    m_siteId = siteId;
  }

  protected int m_id;
  protected int m_granteeId;
  protected IPermission.GranteeType m_granteeType;
  protected int m_capabilityId;
  protected int m_permission;
  protected PermissionSet m_permissionSet;
  protected int m_siteId;
}
