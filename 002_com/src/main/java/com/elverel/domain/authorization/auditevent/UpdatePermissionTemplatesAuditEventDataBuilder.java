/*
 * A fluent builder for UpdatePermissionTemplatesAuditEventData, so callers can set its five inputs
 * by name rather than by constructor position. Each with* method overwrites one field and returns
 * this same builder. Setters can be called in any order or skipped. build does no validation, so
 * unset fields reach the event data as null.
 */
package com.elverel.domain.authorization.auditevent;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IPermissionTemplate;

import java.util.Collection;
import java.util.Set;

public class UpdatePermissionTemplatesAuditEventDataBuilder {
    private AuthorizableType m_authorizableType;
    private Collection<Integer> m_contentIds;
    /**
     * Left null if withTemplateType is never called; build still succeeds, but the resulting event
     * data throws NullPointerException when eventData formats the template type.
     */
    private IPermissionTemplate.TemplateType m_templateType;
    private Set<ExplicitPermission> m_explicitPermissions;
    private Set<ExplicitPermission> m_unspecifiedPermissions;

    public UpdatePermissionTemplatesAuditEventDataBuilder withAuthorizableType(AuthorizableType authorizableType) {
        this.m_authorizableType = authorizableType;
        return this;
    }

    public UpdatePermissionTemplatesAuditEventDataBuilder withContentIds(Collection<Integer> contentIds) {
        this.m_contentIds = contentIds;
        return this;
    }

    public UpdatePermissionTemplatesAuditEventDataBuilder withTemplateType(IPermissionTemplate.TemplateType templateType) {
        this.m_templateType = templateType;
        return this;
    }

    public UpdatePermissionTemplatesAuditEventDataBuilder withExplicitPermissions(Set<ExplicitPermission> explicitPermissions) {
        this.m_explicitPermissions = explicitPermissions;
        return this;
    }

    public UpdatePermissionTemplatesAuditEventDataBuilder withUnspecifiedPermissions(Set<ExplicitPermission> unspecifiedPermissions) {
        this.m_unspecifiedPermissions = unspecifiedPermissions;
        return this;
    }

    /**
     * Can be called more than once; each call creates a new event data object from the fields as
     * they are at that moment.
     */
    public UpdatePermissionTemplatesAuditEventData build() {
        // The event data constructor takes the template type third, between the content ids and
        // the two permission sets.
        return new UpdatePermissionTemplatesAuditEventData(m_authorizableType, m_contentIds, m_templateType, m_explicitPermissions, m_unspecifiedPermissions);
    }
}
