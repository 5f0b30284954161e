/*
 * Carries one permission change, meaning site and resource identifiers, resource type, affected
 * capabilities and whether a role changed, to PermissionChangeObserverSupport.publish. publish
 * reads the resource type, resource LUID and site LUID for its log line and then passes the object
 * on to observers. Every field is final and is set once in the constructor.
 */
package com.elverel.domain.authorization.permissions.notifications;

import com.vallalor.authorization.v2.Capability;
import com.elverel.domain.authorization.PermissionNotificationEnabledResourceType;
import com.elverel.domain.authorization.permissions.metadata.IPermissionChangeMetadata;

import java.util.Collection;

public class PermissionChangeMetadata implements IPermissionChangeMetadata
{
    private final String m_siteLuid;
    private final String m_resourceLuid;
    private final int m_resourceId;
    private final Collection<Capability> m_capabilities;
    private final PermissionNotificationEnabledResourceType m_resourceType;
    private final boolean m_hasRoleChanged;

    /**
     * Takes the resource type before the numeric id, which differs from the field order, so
     * positional callers must keep this order; the authorizable LUID and id are stored as the
     * resource LUID and id.
     */
    public PermissionChangeMetadata(
        String siteLuid,
        String authorizableLuid,
        PermissionNotificationEnabledResourceType resourceType,
        int authorizableId,
        Collection<Capability> capabilities,
        boolean hasRoleChanged
    )
    {
        m_siteLuid = siteLuid;
        m_resourceLuid = authorizableLuid;
        m_resourceId = authorizableId;
        // Keeps the caller's collection reference, so later changes to that collection show
        // through getCapabilities.
        m_capabilities = capabilities;
        m_resourceType = resourceType;
        m_hasRoleChanged = hasRoleChanged;
    }

    @Override
    public String getSiteLuid()
    {
        return m_siteLuid;
    }

    @Override
    public String getResourceLuid()
    {
        return m_resourceLuid;
    }

    public int getResourceId()
    {
        return m_resourceId;
    }

    public Collection<Capability> getCapabilities()
    {
        return m_capabilities;
    }

    @Override
    public PermissionNotificationEnabledResourceType getPermissionChangeEnabledResourceType()
    {
        return m_resourceType;
    }

    public boolean hasRoleChanged()
    {
        return m_hasRoleChanged;
    }
}
