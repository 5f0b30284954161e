package com.elverel.domain.content.permissions;

import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Supplies PermissionData for the content types this handler covers. Both lookups take
 * PermissionDataParams, whose includeRoleData flag matches the boolean on
 * IContentPermissionService. The batch result is keyed by String even though luids arrive as UUID.
 */
public interface IContentPermissionProvider extends IContentHandler {

    /**
     * Returns wrapper object with server permissions (and potentially other data related to authorization) for content identified
     * by {@code contentLuid} that {@code user} has access to.
     * 
     * @param user IAuthenticatedUser
     * @param queriedContentType content type
     * @param luid content luid
     * @return permission data
     */
    PermissionData getPermissionDataByLuid(IAuthenticatedUser user, ContentType queriedContentType, UUID luid, PermissionDataParams params);

    /**
     * Returns wrapper objects with server permissions (and potentially other data related to authorization) for content identified
     * by luids in {@code contentLuid} that {@code user} has access to.
     * 
     * @return permissionDataByLuid
     */
    Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser user, ContentType queriedContentType, List<UUID> luids, PermissionDataParams params);

}
