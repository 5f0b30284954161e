package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.authorization.permissionsets.entity.PermissionSetItem;
import com.elverel.domain.content.AuthorizableType;

import java.util.Collection;
import java.util.List;

/**
 * An instance of this class provides methods for updating permission sets
 *
 */
public interface IPermissionSetUpdater
{

    /**
     * This method updates permission sets for a given authorizable
     *
     */
    List<AuthorizablePermissionSet> updatePermissionSetForAuthorizable(int siteId, AuthorizableType authorizableType, int authorizableId, boolean hasRoleChanged);

    /**
     * This method updates permission sets for the given primary resource types and authorizable IDs.
     */
    void updateAuthorizablesWithSamePermissionSet(int siteId, AuthorizableType authorizableType, List<Integer> authorizableIds);

    /**
     * Publish notification when resource ownership is changed
     *
     */
    void publishResourceOwnerChangedEvent(AuthorizableType authorizableType, List<Integer>authorizableIds);

    /**
     * This method constructs permission set key
     *
     */
    String constructPermissionSetKey(PermissionSetClass permissionSetClass, Collection<IPermission> permissionSet);

    /**
     * This method constructs permission set key from constituent permission set items of the same permission set
     * param permissionSetClass permission set class
     * param permissionSetItems constituent permission set items
     *
     */
    String constructPermissionSetKeyByPermissionSetItems(PermissionSetClass permissionSetClass, Collection<PermissionSetItem> permissionSetItems);

}
