/*
 * Lets an administrator list and count the system users and conflicts of the identity migration,
 * run the migration job on demand, and retry, acknowledge, re-evaluate or resolve conflicts picked
 * by id.
 */
package com.elverel.domain.user.auth;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

/**
 * Lists and resolves the conflicts of the system user identity migration.
 */
public interface ISystemUserIdentityMigrationConflictService {

    /**
     * Returns one page of conflicts, narrowed by the filter and ordered by the sort clauses.
     */
    PageOfItems<ISystemUserIdentityMigrationConflict> findConflicts(IAuthenticatedUser user, FilterParams filterParams,
                                                                    List<SortOrderClause> sortOrderClauses,
                                                                    PagingParams pagingParams);

    void runSystemUserIdentityMigrationBackgroundJobNow(IAuthenticatedUser user);

    Long calculateTotalSystemUsers(IAuthenticatedUser user);

    Long calculateTotalSystemUsersWithConflicts(IAuthenticatedUser user);

    Long calculateTotalSystemUsersWithIdentities(IAuthenticatedUser user);

    /**
     * Counts the conflicts not yet resolved, grouped by the reason they failed.
     */
    Map<IdentityMigrationFailureType, Long> calculateTotalUnresolvedConflictsCountPerFailureType(IAuthenticatedUser user);

    Long calculateTotalAcknowledgedConflicts(IAuthenticatedUser user);

    void retryConflicts(IAuthenticatedUser user, List<Integer> conflictIds);

    /**
     * Per getDiscardIdentity, an acknowledged conflict is one whose identity is to be discarded.
     */
    void acknowledgeConflicts(IAuthenticatedUser user, List<Integer> conflictIds);

    void reevaluateConflicts(IAuthenticatedUser user, List<Integer> conflictIds);

    /**
     * Settles an AMBIGUOUS_IDENTITY conflict by choosing, through dataRecordId, one of the
     * identity records listed for that conflict.
     */
    void resolveAmbiguousUserIdentityConflict(IAuthenticatedUser user, Integer conflictId, Integer dataRecordId);
}
