/*
 * Wraps one page of identity-migration conflicts: the total count and the more-items flag are
 * passed through, and each conflict in the given list is mapped to a conflict view model in the
 * same order.
 */
package com.elverel.api.webclient.viewmodels.authentication;

import com.elverel.domain.user.auth.ISystemUserIdentityMigrationConflict;

import java.util.List;
import java.util.stream.Collectors;

public class SystemUserIdentityConflictsViewModel
{
    public final long totalCount;
    /**
     * Supplied by the caller, not derived from the size of the list.
     */
    public final boolean moreItems;
    public final List<SystemUserIdentityConflictViewModel> userIdentityConflicts;

    public SystemUserIdentityConflictsViewModel(final long totalCount,
                                                final boolean moreItems,
                                                final List<ISystemUserIdentityMigrationConflict> userIdentityConflicts)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.userIdentityConflicts = userIdentityConflicts.stream()
            .map(SystemUserIdentityConflictViewModel::new)
            .collect(Collectors.toList());
    }
}
