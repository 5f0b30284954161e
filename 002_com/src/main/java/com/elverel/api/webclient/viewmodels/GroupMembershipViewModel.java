package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * The groups of a set of users: each group once, and one user-to-group entry per membership.
 */
public class GroupMembershipViewModel
{
    public final List<GroupViewModel> groups;
    public final List<UserGroupMapViewModel> userGroupMaps;

    public GroupMembershipViewModel(List<GroupViewModel> groups, List<UserGroupMapViewModel> userGroupMaps)
    {
        this.groups = groups;
        this.userGroupMaps = userGroupMaps;
    }
}
