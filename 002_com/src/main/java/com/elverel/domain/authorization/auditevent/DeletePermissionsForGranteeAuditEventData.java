/*
 * Audit event for removing all permissions held by one or more grantees. The payload is a
 * three-entry immutable map keyed by the public constants below: grantee type, grantee ids and a
 * result string.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.auditing.IAuditHistoryEventData;
import com.elverel.domain.authorization.IPermission;

import java.util.List;
import java.util.Map;

public class DeletePermissionsForGranteeAuditEventData implements IAuditHistoryEventData {
  final private IPermission.GranteeType m_granteeType;
  final private List<Integer> m_granteeIds;
  final private String m_result;
  public static final String EVENT_TYPE = "DeletePermissionsForGranteeAuditEvent";
  public static final String GRANTEE_TYPE = "granteeType";
  public static final String GRANTEE_ID = "granteeId";
  public static final String RESULT = "result";

  public DeletePermissionsForGranteeAuditEventData(IPermission.GranteeType granteeType, List<Integer> granteeIds, String result) {
    m_granteeType = granteeType;
    m_granteeIds = granteeIds;
    // A null result defaults to "completed", which keeps Map.of in eventData from throwing on that
    // entry. The grantee type and ids still must be non-null.
    m_result = result == null ? "completed" : result;
  }

  @Override
  public String eventType() {
    return EVENT_TYPE;
  }

  @Override
  public Object eventData() {
    return Map.of(GRANTEE_TYPE, m_granteeType, GRANTEE_ID, m_granteeIds, RESULT, m_result );
  }
}
