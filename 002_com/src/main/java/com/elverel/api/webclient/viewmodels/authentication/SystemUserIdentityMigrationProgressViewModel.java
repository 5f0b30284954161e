/*
 * Holds three identity-migration progress counts for the web client: all system users, those with
 * conflicts, and those with identities. The values are boxed Longs stored as given, so any of them
 * may be null.
 */
package com.elverel.api.webclient.viewmodels.authentication;

public class SystemUserIdentityMigrationProgressViewModel
{
    public final Long totalSystemUsers;
    public final Long totalSystemUsersWithConflicts;
    public final Long totalSystemUsersWithIdentities;

    public SystemUserIdentityMigrationProgressViewModel(final Long totalSystemUsers,
                                                        final Long totalSystemUsersWithConflicts,
                                                        final Long totalSystemUsersWithIdentities)
    {
        this.totalSystemUsers = totalSystemUsers;
        this.totalSystemUsersWithConflicts = totalSystemUsersWithConflicts;
        this.totalSystemUsersWithIdentities = totalSystemUsersWithIdentities;
    }
}
