/*
 * Immutable identity of a permission grantee (numeric id, luid and grantee type), compared through
 * isSameGrantee.
 */
package com.elverel.api.rest.util;

import com.elverel.domain.authorization.IPermission;

/**
 * contains the properties necessary to identify the grantee of a permission
 */
public class Grantee {

  private final int m_id;
  private final String m_luid;

  private final IPermission.GranteeType m_granteeType;

  public Grantee(int id, String luid, IPermission.GranteeType granteeType) {
    m_id = id;
    m_luid = luid;
    m_granteeType = granteeType;
  }

  public int getId() {
    return m_id;
  }

  public String getLuid() {
    return m_luid;
  }

  public IPermission.GranteeType getGranteeType() {
    return m_granteeType;
  }

  /**
   * Two grantees match when id and type are equal and luid is ignored, so a user and a group with
   * the same id stay distinct. A null argument throws NullPointerException.
   */
  public boolean isSameGrantee(Grantee grantee) {
    if (this == grantee) {
      return true;
    }

    if (m_id != grantee.m_id) {
      return false;
    }

    return m_granteeType == grantee.m_granteeType;
  }
}
