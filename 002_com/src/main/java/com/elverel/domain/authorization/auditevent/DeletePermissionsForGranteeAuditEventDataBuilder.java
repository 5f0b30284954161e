/*
 * Fluent builder for grantee-deletion events. m_result is private and has no setter, so build
 * always passes null and the event records "completed".
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.IPermission;

import java.util.List;

public class DeletePermissionsForGranteeAuditEventDataBuilder {
  private IPermission.GranteeType m_granteeType;
  private List<Integer> m_granteeIds;
  private String m_result;


  public DeletePermissionsForGranteeAuditEventDataBuilder withGranteeType(IPermission.GranteeType granteeType) {
    m_granteeType = granteeType;
    return this;
  }

  /**
   * Wraps the single id in an immutable one-element list and replaces any earlier list. Between
   * this method and withGranteeIds, the last call wins.
   */
  public DeletePermissionsForGranteeAuditEventDataBuilder withGranteeId(int granteeId) {
    m_granteeIds = List.of(granteeId);
    return this;
  }

  public DeletePermissionsForGranteeAuditEventDataBuilder withGranteeIds(List<Integer> granteeIds) {
    m_granteeIds = granteeIds;
    return this;
  }

  public DeletePermissionsForGranteeAuditEventData build() {
    return new DeletePermissionsForGranteeAuditEventData(m_granteeType, m_granteeIds, m_result);
  }
}
