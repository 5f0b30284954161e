/*
 * Answers the system user identity migration requests of system administrators. Every public
 * method first rejects a null or non-administrator caller, then answers as if no conflict exists.
 * Lists and per-type counts come back empty and conflict counts are 0. Every request that names
 * conflicts fails with a "no such conflict" error that carries the given ids. Only the total of
 * system users reads the repository, through a JPQL count in a read-only transaction, while
 * starting the migration job and counting users with identities throw
 * UnsupportedOperationException.
 */
package com.elverel.domain.user.auth;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The conflicts of the system user identity migration. The repository keeps no identity migration conflicts and no
 * link of a system user to an identity record (it has no tables for them), and no task type runs the migration, so
 * there is never a conflict to list, count or resolve; the system users are counted from the repository.
 * Only system administrators may ask.
 */
@Service
public class SystemUserIdentityMigrationConflictService implements ISystemUserIdentityMigrationConflictService {

    @PersistenceContext
    private EntityManager m_entityManager;

    /**
     * This runs as the first step of every public method, so a caller who is not a system
     * administrator gets this error even for requests that would otherwise fail for lack of a
     * conflict.
     */
    private static void checkSystemAdmin(IAuthenticatedUser user) {
        if (user == null || !user.isSystemAdmin()) {
            throw new IllegalArgumentException("Only Server Administrators can interact with identity migration!");
        }
    }

    /**
     * It builds the exception instead of throwing it so callers can write throw
     * noSuchConflict(...); the ids print in list form, e.g. [4, 9].
     */
    private static RuntimeException noSuchConflict(List<Integer> conflictIds) {
        return new IllegalArgumentException("No identity migration conflict " + conflictIds);
    }

    @Override
    public PageOfItems<ISystemUserIdentityMigrationConflict> findConflicts(IAuthenticatedUser user, FilterParams filterParams,
                                                                           List<SortOrderClause> sortOrderClauses,
                                                                           PagingParams pagingParams) {
        checkSystemAdmin(user);
        return PageOfItems.empty();
    }

    @Override
    public void runSystemUserIdentityMigrationBackgroundJobNow(IAuthenticatedUser user) {
        checkSystemAdmin(user);
        throw new UnsupportedOperationException("No task type runs the system user identity migration on this server");
    }

    @Override
    @Transactional(readOnly = true)
    public Long calculateTotalSystemUsers(IAuthenticatedUser user) {
        checkSystemAdmin(user);
        // The count goes through JPQL on the SystemUser entity, so it follows the entity's mapped
        // table; COUNT always yields a single row, 0 on an empty table.
        return m_entityManager.createQuery("SELECT COUNT(s) FROM SystemUser s", Long.class).getSingleResult();
    }

    @Override
    public Long calculateTotalSystemUsersWithConflicts(IAuthenticatedUser user) {
        checkSystemAdmin(user);
        return 0L;
    }

    @Override
    public Long calculateTotalSystemUsersWithIdentities(IAuthenticatedUser user) {
        checkSystemAdmin(user);
        throw new UnsupportedOperationException("The repository links no system user to an identity record");
    }

    @Override
    public Map<IdentityMigrationFailureType, Long> calculateTotalUnresolvedConflictsCountPerFailureType(IAuthenticatedUser user) {
        checkSystemAdmin(user);
        return Collections.emptyMap();
    }

    @Override
    public Long calculateTotalAcknowledgedConflicts(IAuthenticatedUser user) {
        checkSystemAdmin(user);
        return 0L;
    }

    @Override
    public void retryConflicts(IAuthenticatedUser user, List<Integer> conflictIds) {
        checkSystemAdmin(user);
        throw noSuchConflict(conflictIds);
    }

    @Override
    public void acknowledgeConflicts(IAuthenticatedUser user, List<Integer> conflictIds) {
        checkSystemAdmin(user);
        throw noSuchConflict(conflictIds);
    }

    @Override
    public void reevaluateConflicts(IAuthenticatedUser user, List<Integer> conflictIds) {
        checkSystemAdmin(user);
        throw noSuchConflict(conflictIds);
    }

    @Override
    public void resolveAmbiguousUserIdentityConflict(IAuthenticatedUser user, Integer conflictId, Integer dataRecordId) {
        checkSystemAdmin(user);
        // The single id is wrapped in a list so the message reads like the batch methods', e.g.
        // [12].
        throw noSuchConflict(List.of(conflictId));
    }
}
