/*
 * Event data for a plain permissions update. It only supplies its event type name and leaves the
 * whole payload to the base class.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;

import java.util.Collection;
import java.util.Set;

public class UpdatePermissionsAuditEventData extends BasePermissionsForAuthorizableAuditEventData {
    /**
     * Returned by eventType, and this name is what tells this event apart from the create and
     * template-update events that share the same base payload.
     */
    public final static String EVENT_TYPE = "UpdatePermissionsAuditEvent";

    public UpdatePermissionsAuditEventData(AuthorizableType authorizableType, Collection<Integer> contentIds, Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions) {
        super(authorizableType, contentIds, explicitPermissions, unspecifiedPermissions);
    }

    @Override
    public String eventType() {
        return EVENT_TYPE;
    }
}
