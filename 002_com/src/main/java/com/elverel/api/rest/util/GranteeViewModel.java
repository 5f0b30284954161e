/*
 * Immutable holder pairing a grantee's id, luid and type with its list of REST permissions.
 */
package com.elverel.api.rest.util;

import com.elverel.domain.authorization.IPermission;

import java.util.List;

/**
 * Describes the properties required by the view models for a single grantee-capabilities pair
 */
public class GranteeViewModel {
  private final int m_id;
  private final String m_luid;
  private final IPermission.GranteeType m_granteeType;
  private final List<RestApiPermission> m_permissions;

  public GranteeViewModel(int id, String luid, IPermission.GranteeType type,
      List<RestApiPermission> permissions) {
    m_id = id;
    m_luid = luid;
    m_granteeType = type;
    // The list is stored as passed, not copied, so later changes by the caller show through
    // getPermissions.
    m_permissions = permissions;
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

  public List<RestApiPermission> getPermissions() {
    return m_permissions;
  }
}
