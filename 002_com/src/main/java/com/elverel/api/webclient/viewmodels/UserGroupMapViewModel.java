package com.elverel.api.webclient.viewmodels;

/**
 * One membership: the user with this id belongs to the group with this id.
 */
public class UserGroupMapViewModel
{
    public final String userId;
    public final String groupId;

    public UserGroupMapViewModel(String userId, String groupId)
    {
        this.userId = userId;
        this.groupId = groupId;
    }
}
