package com.elverel.api.webclient.viewmodels;

import java.util.List;
import java.util.Map;

/**
 * The permissions set explicitly on items, the users and groups they name, and for items that
 * take their permissions from another item, that item by the requesting item's id.
 */
public class ExplicitPermissionsResultViewModel
{
    public final List<AuthorizableGranteePermissionViewModel> permissions;
    public final List<UserViewModel> users;
    public final List<GroupViewModel> groups;
    public final Map<Integer, SourceAuthorizableViewModel> sourceAuthorizables;

    public ExplicitPermissionsResultViewModel(List<AuthorizableGranteePermissionViewModel> permissions,
                                              List<UserViewModel> users, List<GroupViewModel> groups,
                                              Map<Integer, SourceAuthorizableViewModel> sourceAuthorizables)
    {
        this.permissions = permissions;
        this.users = users;
        this.groups = groups;
        this.sourceAuthorizables = sourceAuthorizables;
    }
}
