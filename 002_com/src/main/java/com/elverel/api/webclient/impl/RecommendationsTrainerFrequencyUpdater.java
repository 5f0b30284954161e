package com.elverel.api.webclient.impl;

import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.api.webclient.viewmodels.ScheduleFrequencyModel;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.ScheduleAttributesBuilder;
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
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * {@link IServerSettingUpdater} implementation for
 * updating the schedule frequency for the Recommendations Trainer job.
 */
@Component
public class RecommendationsTrainerFrequencyUpdater implements IServerSettingUpdater<ScheduleFrequencyModel>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsTrainerFrequencyUpdater.class);

    private static final String SETTING_NAME = "recommendationsTrainerScheduleFrequency";

    private final ISchedulingService m_schedulingService;

    /**
     * Getter method to return the name of the setting
     *
     * @return name of the setting
     */
    @Override
    public Collection<String> getValidSettingNames()
    {
        // This name must match the settingName callers send for this updater to be selected.
        return Collections.singleton(SETTING_NAME);
    }

    /**
     * Constructor for {@link RecommendationsTrainerFrequencyUpdater}.
     *
     * @param schedulingService The {@link ISchedulingService} to use for updating the schedule
     */
    @Autowired
    public RecommendationsTrainerFrequencyUpdater(ISchedulingService schedulingService)
    {
        m_schedulingService = schedulingService;
    }

    /**
     * Updates the schedule frequency of the Recommendations Trainer job.
     *
     * @param authUser        The {@link IAuthenticatedUser} performing the update
     * @param settingName     The name of the setting being updated
     * @param scheduleDetails The new schedule details
     */
    @Override
    public void updateServerSetting(IAuthenticatedUser authUser, String settingName, final ScheduleFrequencyModel scheduleDetails)
    {
        // The day of month is optional. When it is absent, null is passed to the builder rather
        // than an empty set. When it is present, the set holds exactly one day.
        final EnumSet daysOfMonth = scheduleDetails.getScheduleDetails().recurrenceDayOfMonth == null
            ? null
            : EnumSet.of(ClientAppUtils.fromDayOfMonthName(scheduleDetails.getScheduleDetails().recurrenceDayOfMonth));
        // The frequency is built once, outside the retry, so both attempts write the same value. A
        // failure while parsing a day or schedule-type name is thrown from here and is never
        // retried.
        final ScheduleFrequency frequency = new ScheduleFrequencyBuilder()
            .withStartTime(scheduleDetails.getScheduleDetails().startTime)
            .withEndTime(scheduleDetails.getScheduleDetails().endTime)
            .withMinutes(scheduleDetails.getScheduleDetails().recurrenceMinutes)
            .withDaysOfMonth(daysOfMonth)
            .withDaysOfWeek(ClientAppUtils.fromDayOfWeekNames(scheduleDetails.getScheduleDetails().recurrenceDaysOfWeek))
            .withScheduleType(IScheduleRecurrence.ScheduleType.fromScheduleTypeName(scheduleDetails.getScheduleType()))
            .build();
        /**
         * Try to update the schedule once.  If the schedule frequency update fails with any type of
         * {@link PersistenceException} we will try once more.
         */
        try
        {
            // The settingName argument is not consulted; this updater always targets the one
            // schedule.
            updateRecommendationsTrainerScheduleFrequency(authUser, frequency);
        }
        catch(PersistenceException ex)
        {
            // Only PersistenceException gets a single second attempt. Any other exception, or a
            // second PersistenceException, goes straight to the caller.
            LOGGER.info(String.format("Updating the schedule for the Recommendations Trainer failed with exception %s, retrying once.", ex.getClass().getName()));
            // update a second time
            updateRecommendationsTrainerScheduleFrequency(authUser, frequency);
        }
    }

    /**
     * Updates the Recommendations Trainer job's schedule frequency.  Performed in a transaction.
     *
     * @param user              The currently logged in {@link IAuthenticatedUser}
     * @param scheduleFrequency The new schedule frequency to set
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void updateRecommendationsTrainerScheduleFrequency(IAuthenticatedUser user, ScheduleFrequency scheduleFrequency)
    {
        // The schedule is looked up again on each attempt, so a retry starts from the current
        // stored state rather than the state seen by the failed attempt.
        final ISchedule schedule = m_schedulingService.findScheduleByName("Recommendations Trainer Schedule");
        // The builder is seeded from the existing schedule, so every attribute except the
        // frequency keeps its current value.
        final ScheduleAttributesBuilder builder = new ScheduleAttributesBuilder(schedule);
        final ScheduleAttributes attributes = builder.withFrequency(scheduleFrequency).build();

        m_schedulingService.updateSchedule(user, schedule.getId(), attributes);
    }
}
