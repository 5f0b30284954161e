/*
 * Moves sites from schedules defined by the system admin to self-service schedules, one site at a
 * time, with sites handled concurrently. For each site it maps the requested action codes to task
 * type names and loads the admin schedules those tasks use. It creates a self-service copy of each
 * schedule and repoints the site's usages from old to new ids. It then turns on the matching site
 * settings and deletes every session on the site. A failed site is logged and counted as false;
 * the other sites still run. The reverse operation always throws.
 */
package com.elverel.domain.backgroundjobs;

import com.google.common.base.Preconditions;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class SelfServiceSchedulesSiteMigrationService implements ISelfServiceSchedulesSiteMigrationService {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(SelfServiceSchedulesSiteMigrationService.class);

    private final ISchedulingService m_schedulingService;

    private final ISiteService m_siteService;

    private final ISiteSettingsService m_siteSettingsService;

    private final ISessionService m_sessionService;

    private final ITimeZoneService m_timeZoneService;


    /**
     * Spring constructor injection; the session service is injected lazily, so a proxy is handed
     * in and the real bean is resolved on first use.
     */
    @Autowired
    SelfServiceSchedulesSiteMigrationService(
        final ISchedulingService schedulingService,
        final ISiteService siteService,
        final ISiteSettingsService siteSettingsService,
        @Lazy final ISessionService sessionService,
        final ITimeZoneService timeZoneService) {

        m_schedulingService = schedulingService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        m_sessionService = sessionService;
        m_timeZoneService = timeZoneService;
    }

    @Override
    public boolean migrateToSelfServiceSchedules(IAuthenticatedUser user,
                                                 Collection<Integer> siteIds,
                                                 Collection<Integer> scheduleActionTypes) {
        // Null arguments fail fast with NullPointerException, before the permission check.
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(siteIds);
        Preconditions.checkNotNull(scheduleActionTypes);
        // An empty action-type list throws IllegalStateException, so every later loop over action
        // types has at least one element.
        Preconditions.checkState(scheduleActionTypes.size() != 0);

        // Even Site admin does not have the right permission
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "must have an active system admin session bound to the request to execute this method.");
        }

        // Null ids are dropped instead of rejected, so one bad entry does not abort the whole
        // batch.
        Collection<Integer> filteredIds = siteIds.stream()
            .filter(id -> id != null)
            .collect(Collectors.toList());
        // A size mismatch means at least one null was removed, e.g. [3, null, 5] filters to [3,
        // 5].
        if (filteredIds.size() != siteIds.size()) {
            // Log it since it's likely to be caused by programming error and not bad input
            S_LOGGER.error(
                "Null ids passed to SelfServiceSchedulesSiteMigrationService.migrateToSelfServiceSchedules()." +
                " This is most likely a programming error");
        }

        S_LOGGER.info("Starting site sss migrations. Sites to migrate: " + filteredIds.size());

        // Each site migration may run on a different thread of the parallel stream. The
        // non-short-circuit & still folds in every result, and an empty id list reduces to the
        // identity true.
        Boolean finalResult =
            filteredIds.parallelStream()
            .map((id) -> migrateToSelfServiceSchedules(id, user, scheduleActionTypes))
            .reduce(true, (left, right) -> left & right);

        S_LOGGER.info(
            "Site sss migrations done. " +
            (finalResult
                ? "All sites successful"
                : "There were problems with some sites. Please check the log for more details.")
        );

        return finalResult;
    }

    /**
     * Per-site step, package-private so it can be called directly for a single site. A
     * RuntimeException from any step is caught and turned into false, which keeps the parallel
     * reduce in the caller going.
     */
    boolean migrateToSelfServiceSchedules(Integer siteId,
                                          IAuthenticatedUser user,
                                          Collection<Integer> scheduleActionTypes) {
        assert (siteId != null) : "Expected only non-null site ids";
        S_LOGGER.info("Starting SelfServiceSchedules migration for site [" + siteId + "].");

        try {
            // Task types are resolved before any schedule is created. An unsupported action code
            // fails here, so nothing is written for the site.
            Collection<String> taskTypes = getTaskTypeByScheduleActionType(scheduleActionTypes);
            Collection<ISchedule> adminSchedulesInUse =
                    m_schedulingService.getSchedulesInUseBySite(siteId, ISchedule.DefinedBy.SYSTEM_ADMIN,
                            scheduleActionTypes, taskTypes);

            // Building the map has side effects: the value mapper creates a new schedule for each
            // admin schedule. If a later creation fails, the ones already created stay.
            // Collectors.toMap also throws on a repeated schedule id.
            Map<Integer, Integer> adminToSSSScheduleMap =
                adminSchedulesInUse.stream()
                .collect(Collectors.toMap(
                    // Key mapper
                   ISchedule::getId,
                    // Value mapper
                   (schedule) -> toSelfServiceScheduleId(user, schedule)));

            // With no admin schedules in use, the ids are not switched, but the site settings are
            // still enabled and the sessions are still deleted below.
            if (adminToSSSScheduleMap.size() > 0) {
                switchScheduleIds(siteId, adminToSSSScheduleMap, scheduleActionTypes, taskTypes);
            } else {
                S_LOGGER.info(
                    String.format("Site [%d], does not have any schedules of type [%s] in use.",
                                  siteId,
                                  ISchedule.DefinedBy.SYSTEM_ADMIN));
            }

            S_LOGGER.info(String.format("Setting self service schedules setting true for siteId=[%d]", siteId));

            // Settings are enabled only after the schedule ids are switched, so a failed switch
            // leaves the flags unchanged.
            setSelfServiceScheduleSiteSetting(user, siteId, scheduleActionTypes, true);

            // delete all sessions for site and log out all logged in users
            m_sessionService.deleteAllSessionsForSite(siteId, true);
            // Passing true includes server admin sessions in the deletion, as this log line
            // records.
            S_LOGGER.info("delete all sessions for site including server admin");

            S_LOGGER.info("SelfServiceSchedules migration for site [" + siteId + "] successful.");
        } catch (RuntimeException ex) {
            S_LOGGER.error("SelfServiceSchedules migration " + "for site [" + siteId + "] failed.", ex);
            return false;
        } finally {
            S_LOGGER.info("SelfServiceSchedules migration for site [" + siteId + "] finished.");
        }

        return true;
    }

    /**
     * Writes the full old-to-new id mapping to the info log before the update, so it can be undone
     * by hand. For example, admin schedule 12 copied to new schedule 57 logs the line "[12] ->
     * [57]".
     */
    private void switchScheduleIds(Integer siteId, Map<Integer, Integer> adminToSSSScheduleMap,
        Collection<Integer> scheduleActionTypes, Collection<String> taskTypes) {
        assert (siteId != null) : "siteId was passed as null";
        assert (adminToSSSScheduleMap != null) : "adminToSSSScheduleMap was passed as null";
        assert (adminToSSSScheduleMap.size() > 0) : "calling switchScheduleIds with empty map";

        StringBuilder recoveryLogMessage = new StringBuilder("About to update admin schedules to SelfServiceSchedules");
        recoveryLogMessage.append(String.format(" for site[%d].", siteId));

        recoveryLogMessage.append("\nMigration map generated: ");
        adminToSSSScheduleMap.forEach(
                (key, value) -> recoveryLogMessage.append(String.format("\n[%d] -> [%d]", key, value)));
        recoveryLogMessage.append("\nUse SQL queries from")
                .append(" ScheduleDaoJpa.updateScheduleInUseBySiteToSelfServiceSchedules() to reverse migration.");

        S_LOGGER.info(recoveryLogMessage.toString());

        m_schedulingService.updateScheduleInUseBySiteToSelfServiceSchedules(siteId, adminToSSSScheduleMap,  scheduleActionTypes,
            taskTypes);
    }

    /**
     * Creates one self-service schedule as the given user and returns its new id. The string for
     * the debug line is built only when debug logging is on.
     */
    private Integer toSelfServiceScheduleId(IAuthenticatedUser user,
                                            ISchedule adminSchedule) {

        assert adminSchedule != null : "adminSchedule was passed as null";

        ISchedule selfServiceSchedule =
                m_schedulingService.createSchedule(user, constructScheduleAttributes(adminSchedule));

        Integer selfServiceScheduleId = selfServiceSchedule.getId();

        if (S_LOGGER.isDebugEnabled()) {
            Integer adminScheduleId = adminSchedule.getId();
            S_LOGGER.debug(String.format("admin schedule migration: [%d]->[%d]", adminScheduleId, selfServiceScheduleId));
        }

        return selfServiceScheduleId;
    }

    /**
     * Builds self-service attributes from an admin schedule. It keeps the schedule's own time
     * zone, or falls back to the server GUI time zone when that is null. It also adjusts days,
     * interval and end time for the hourly and daily cases.
     */
    ScheduleAttributes constructScheduleAttributes(ISchedule adminSchedule) {
        // Shouldn't happen
        assert(adminSchedule != null) : "adminSchedule was expected to be non-null";

        SelfServiceScheduleAttributesBuilder bldr;
        String serverTimezoneId = m_timeZoneService.getGUITimeZone().getID();
        String scheduleTimeZoneId = adminSchedule.getTimeZoneId();

        bldr = new SelfServiceScheduleAttributesBuilder(
                scheduleTimeZoneId != null
                    ? scheduleTimeZoneId
                    : serverTimezoneId);

        int startTime = adminSchedule.getStartTime();
        int endTime = adminSchedule.getEndTime();
        IScheduleRecurrence.ScheduleType adminScheduleType = adminSchedule.getScheduleType();
        EnumSet<IScheduleRecurrence.DayOfWeek> adminScheduleDaysOfWeek = adminSchedule.getRecurrenceDaysOfWeek();

        // The current epoch-millisecond time is appended to the copied name, e.g. "Nightly"
        // becomes "Nightly [migrated at <millis>]".
        bldr.withName(adminSchedule.getName() + String.format(" [migrated at %d]", System.currentTimeMillis()));
        bldr.withType(adminScheduleType);
        bldr.withAction(adminSchedule.getScheduledAction());
        // Hourly/Daily schedules without days of week run on all days
        if ((adminScheduleType == IScheduleRecurrence.ScheduleType.HOURLY || adminScheduleType == IScheduleRecurrence.ScheduleType.DAILY)
                && (adminScheduleDaysOfWeek == null || adminScheduleDaysOfWeek.isEmpty())) {
            // Set the daysOfWeek to ALL
            bldr.withDaysOfWeek(EnumSet.allOf(IScheduleRecurrence.DayOfWeek.class));
        } else {
            // Weekly and monthly types, or hourly and daily schedules that already have days set,
            // keep their days of week unchanged, including null.
            bldr.withDaysOfWeek(adminScheduleDaysOfWeek);
        }
        bldr.withDaysOfMonth(adminSchedule.getRecurrenceDaysOfMonth());
        bldr.withStartTime(startTime);
        // Daily copies always get a 1440-minute interval, whatever interval the admin schedule
        // stored.
        if (adminScheduleType == IScheduleRecurrence.ScheduleType.DAILY) {
            // Daily exec is for every 24 hours from start of day
            bldr.withMinutes(1440);
        } else {
            bldr.withMinutes(adminSchedule.getRecurrenceMinuteInterval());
        }

        // Hourly schedules ending before they start get a fixed end time
        if (adminScheduleType == IScheduleRecurrence.ScheduleType.HOURLY && endTime < startTime) {
            // Set the end time to sensible 11:00pm
            bldr.withEndTime(23 * 60);
        } else {
            bldr.withEndTime(endTime);
        }

        return bldr.build();
    }

    /**
     * Maps action codes to task type names: 0 gives four extract task types, 1 gives one
     * subscription type, and 4 gives one flow type. Any other code throws. Repeated codes add
     * repeated names, and a null element fails when the switch unboxes it.
     */
    private Collection<String> getTaskTypeByScheduleActionType(Collection<Integer> scheduleActionTypes) {
        ArrayList<String> taskTypes = new ArrayList<>();
        for (Integer s : scheduleActionTypes) {
            switch(s) {
                case 0: // refresh extract
                    taskTypes.add("RefreshExtractTask");
                    taskTypes.add("IncrementExtractTask");
                    taskTypes.add("RefreshExtractViaBridgeTask");
                    taskTypes.add("IncrementExtractViaBridgeTask");
                    break;
                case 1: // subscription
                    taskTypes.add("SingleSubscriptionTask");
                    break;
                case 4: // run flow
                    taskTypes.add("RunFlowTask");
                    break;
                default:
                    throw new InvalidParameterException(CommonErrorCode.SELF_SERVICE_SCHEDULE_NOT_SUPPORTED_FOR_SCHEDULE_ACTION,
                            "self service schedule migration not supported for the scheduleActionType.");
            }
        }
        return taskTypes;
    }

    /**
     * Uses the same code set as getTaskTypeByScheduleActionType, so the default branch is reached
     * only if the two lists ever diverge. Each supported code sets its own site flag.
     */
    private void setSelfServiceScheduleSiteSetting(IAuthenticatedUser user,
                                                   Integer siteId,
                                                   Collection<Integer> scheduleActionTypes, boolean isEnabled) {
        for (Integer s : scheduleActionTypes) {
            switch(s) {
                case 0: // refresh extract
                    m_siteSettingsService.setSelfServiceScheduleForRefresh(user, siteId, isEnabled);
                    break;
                case 1: // subscription
                    m_siteSettingsService.setSiteSelfServiceSchedulesFlag(user, siteId, isEnabled);
                    break;
                case 4: // run flow
                    m_siteSettingsService.setSelfServiceScheduleForFlow(user, siteId, isEnabled);
                    break;
                default:
                    throw new InvalidParameterException(CommonErrorCode.SELF_SERVICE_SCHEDULE_NOT_SUPPORTED_FOR_SCHEDULE_ACTION,
                            "self service schedule migration not supported for the scheduleActionType.");
            }
        }
    }

    /**
     * Always throws, so callers cannot yet switch sites back to admin schedules.
     */
    public boolean migrateFromSelfServiceSchedules(IAuthenticatedUser user,
                                                   Collection<Integer> siteIds,
                                                   Collection<Integer> scheduleActionTypes) {
        throw new TableauRuntimeException(
                "Not implemented yet!",
                new ServerStatusInfo(
                        new TableauErrorCode(298729310),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }
}
