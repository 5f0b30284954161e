package com.elverel.domain.content.permissions;

import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Entry point for PermissionData by content type. includeRoleData lets callers skip role data when
 * they do not need it. The batch form takes UUIDs but returns a map keyed by String, so lookups
 * into the result need a String key.
 */
public interface IContentPermissionService {
    /**
     * Returns wrapper objects with server permissions (and potentially other data related to authorization) related to content
     * identified by luids in {@code contentLuid} that {@code user} has access to.
     *
     * @param user IAuthenticatedUser
     * @param contentType content type
     * @param contentLuid content luid
     * @param includeRoleData whether or not to include role data (setting to false can greatly improve performance in some cases)
     * @return permission data
     */
    PermissionData getPermissionDataForContent(IAuthenticatedUser user, ContentType contentType, UUID contentLuid, boolean includeRoleData);

    /**
     * Returns wrapper objects with server permissions (and potentially other data related to authorization) related to contents
     * identified by luids in {@code contentLuid} that {@code user} has access to.
     *
     * @param user IAuthenticatedUser
     * @param contentType content type
     * @param contentLuids content luid
     * @param includeRoleData whether or not to include role data (setting to false can greatly improve performance in some cases)
     * @return permission data mapped by content luid
     */
    Map<String, PermissionData> getPermissionDataForContents(IAuthenticatedUser user, ContentType contentType, List<UUID> contentLuids, boolean includeRoleData);

    /**
     * Returns the IContentPermissionProvider for contentType. Callers can then pass
     * PermissionDataParams directly instead of the includeRoleData boolean.
     */
    IContentPermissionProvider getPermissionProvider(ContentType contentType);
}
