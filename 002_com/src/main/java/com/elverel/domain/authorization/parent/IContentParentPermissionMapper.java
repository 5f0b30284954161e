package com.elverel.domain.authorization.parent;

import com.elverel.domain.authorization.AuthorizableType;

import java.util.Collection;
import java.util.Map;

/**
 * Each implementation handles a single authorizable type.
 */
public interface IContentParentPermissionMapper {

    /**
     * Map requested contents to their parent permissions.
     * Example:
     * Map:
     * ContentId (table) --> ContentId (database)
     */
    Map<Integer, PermissionSource> mapToParentPermissions(Collection<Integer> contentIds);

    /**
     * Used by ParentPermissionMapper as the registration key, so it must be distinct across
     * implementations.
     */
    AuthorizableType getAuthorizableType();
}
