package com.elverel.api.webclient.viewmodels;

/**
 * How many more users the site may have; null when it has no limit.
 */
public class UsersRemainingViewModel
{
    public final Long usersRemaining;

    public UsersRemainingViewModel(Long usersRemaining)
    {
        this.usersRemaining = usersRemaining;
    }
}
