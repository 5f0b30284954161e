/*
 * Event data for a change to permission templates. It reuses the base class's payload for
 * authorizable type, content ids and permission sets. It adds a templateType entry, formatted as
 * snake case in upper case, to that payload.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IPermissionTemplate;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class UpdatePermissionTemplatesAuditEventData extends BasePermissionsForAuthorizableAuditEventData {
    public final static String EVENT_TYPE = "UpdatePermissionTemplatesAuditEvent";
    public final static String TEMPLATE_TYPE = "templateType";
    /**
     * Must be non-null by the time eventData is called, because its toString is called there.
     */
    private final IPermissionTemplate.TemplateType m_templateType;

    public UpdatePermissionTemplatesAuditEventData(AuthorizableType authorizableType,
                                                   Collection<Integer> contentIds,
                                                   IPermissionTemplate.TemplateType templateType,
                                                   Set<ExplicitPermission> explicitPermissions,
                                                   Set<ExplicitPermission> unspecifiedPermissions) {
        super(authorizableType, contentIds, explicitPermissions, unspecifiedPermissions);
        this.m_templateType = templateType;
    }

    @Override
    public String eventType() {
        return EVENT_TYPE;
    }

    @Override
    public Object eventData() {
        // put is called on the returned map, so the base class must return a mutable map here.
        Map<String, Object> eventDataMap = super.eventDataAsMap();
        // A template type whose toString is "DataSource" becomes "Data_Source" and then
        // "DATA_SOURCE".
        eventDataMap.put(TEMPLATE_TYPE, PermissionsAuditEventHelpers.camelToSnakeCase(m_templateType.toString()).toUpperCase());
        return eventDataMap;
    }
}
