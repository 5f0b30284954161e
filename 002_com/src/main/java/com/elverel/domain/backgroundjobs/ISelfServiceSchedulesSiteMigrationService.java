package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

/**
 * Methods for  migrating sites from schedules_type=legacy/development
 * to schedules_type=self-service.
 * Also handles rolling back site migrations from self-service to legacy/development.
 */
public interface ISelfServiceSchedulesSiteMigrationService {

    /**
     * Both directions return boolean and take site ids plus a second id collection. That
     * collection is named ids here and scheduleIdsExclusions in the rollback method.
     */
    boolean migrateToSelfServiceSchedules(IAuthenticatedUser user, Collection<Integer> siteIds,
                                          Collection<Integer> ids);

    public boolean migrateFromSelfServiceSchedules(IAuthenticatedUser user, Collection<Integer> siteIdsToMigrate,
                                       Collection<Integer> scheduleIdsExclusions);

}
