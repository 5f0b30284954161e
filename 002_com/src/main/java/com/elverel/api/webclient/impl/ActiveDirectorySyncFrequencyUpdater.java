/*
 * Turns a schedule frequency view model into a ScheduleFrequency and stores it as the Active
 * Directory sync schedule through the schedule manager. The view model's schedule details supply
 * the start and end time, the minute recurrence, the day of month and the days of week. Its
 * schedule type name is converted to a schedule type. The built frequency is then saved, with one
 * retry if persistence fails. It answers to a single setting name, and the settingName argument is
 * ignored.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.api.webclient.viewmodels.ScheduleFrequencyModel;
import com.elverel.domain.backgroundjobs.IActiveDirectorySyncScheduleManager;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ScheduleFrequency;
import com.elverel.domain.backgroundjobs.ScheduleFrequencyBuilder;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActiveDirectorySyncFrequencyUpdater
        implements IServerSettingUpdater<ScheduleFrequencyModel> {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(ActiveDirectorySyncFrequencyUpdater.class);
    private static final String SETTING_NAME = "activeDirectorySyncScheduleFrequency";

    private final IActiveDirectorySyncScheduleManager m_activeDirectorySyncScheduleProxy;
    private final ActiveDirectorySyncEnabler m_featureFlagChecker;

    @Autowired
    public ActiveDirectorySyncFrequencyUpdater(
            IActiveDirectorySyncScheduleManager activeDirectorySyncScheduleManager,
            ActiveDirectorySyncEnabler featureFlagChecker) {
        m_activeDirectorySyncScheduleProxy = activeDirectorySyncScheduleManager;
        m_featureFlagChecker = featureFlagChecker;
    }

    @Override
    public void updateServerSetting(
            IAuthenticatedUser user, String settingName, ScheduleFrequencyModel scheduleFrequency) {
        // A null day-of-month name gives a null set rather than an empty one; otherwise the set
        // holds exactly the one day named, so only a single day of month can be chosen through
        // this setting.
        EnumSet<IScheduleRecurrence.DayOfMonth> daysOfMonth = scheduleFrequency.getScheduleDetails().recurrenceDayOfMonth == null
                ? null
                : EnumSet.of(
                        ClientAppUtils.fromDayOfMonthName(scheduleFrequency.getScheduleDetails().recurrenceDayOfMonth));

        // All name conversions, through the ClientAppUtils helpers and the schedule type lookup,
        // run here before persistence, so if one of them throws, updateSchedule is never reached.
        ScheduleFrequency frequency = new ScheduleFrequencyBuilder()
                .withStartTime(scheduleFrequency.getScheduleDetails().startTime)
                .withEndTime(scheduleFrequency.getScheduleDetails().endTime)
                .withMinutes(scheduleFrequency.getScheduleDetails().recurrenceMinutes)
                .withDaysOfMonth(daysOfMonth)
                .withDaysOfWeek(ClientAppUtils.fromDayOfWeekNames(scheduleFrequency.getScheduleDetails().recurrenceDaysOfWeek))
                .withScheduleType(IScheduleRecurrence.ScheduleType.fromScheduleTypeName(scheduleFrequency.getScheduleType()))
                .build();

        try {
            m_activeDirectorySyncScheduleProxy.updateSchedule(user, frequency);
        } catch (PersistenceException pe) {
            // On a PersistenceException, retry once
            LOGGER.info(
                    String.format(
                            "Updating the schedule for ActiveDirectorySync failed with exception %s, retrying once.",
                            pe.getClass().getName()));
            // The retry reuses the same built frequency; a second PersistenceException propagates
            // to the caller, so at most two attempts are made.
            m_activeDirectorySyncScheduleProxy.updateSchedule(user, frequency);
        }
    }

    @Override
    public Collection<String> getValidSettingNames() {
        return Collections.singleton(SETTING_NAME);
    }
}
