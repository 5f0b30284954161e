package com.elverel.domain.authorization.permissions.metadata;

import com.elverel.domain.authorization.PermissionNotificationEnabledResourceType;

/**
 * What is announced when the permissions of a resource change.
 */
public interface IPermissionChangeMetadata
{
    String getSiteLuid();

    String getResourceLuid();

    PermissionNotificationEnabledResourceType getPermissionChangeEnabledResourceType();
}
