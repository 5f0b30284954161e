package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Operations on the active directory synchronization schedule. Methods that change the schedule
 * take the acting user, while getSchedule, isEnabled, defaultAttributes and defaultFrequency take
 * none. By its contract, createDefaultScheduleAndTaskIfNotExists returns the existing schedule
 * when one exists, so calling it again does not replace a schedule the user already edited.
 */
public interface IActiveDirectorySyncScheduleManager {

    /**
     * Returns the existing schedule for active directory synchronization, if
     * it exists. Otherwise, it creates a new schedule with a default frequency
     * used when scheduling active directory sync tasks.
     *
     * @param actor - the user who seeks either to edit the existing schedule
     * or to create a new schedule with default values for active directory
     * synchronization tasks
     * @return existing schedule for synchronizing active directory users,
     * or new schedule, with default frequency
     */
    ISchedule createDefaultScheduleAndTaskIfNotExists(IAuthenticatedUser actor);


    /**
     * Updates the time and frequency of the active directory sync schedule.
     *
     * @param actor - user who updates the schedule attributes
     * @param frequency - value object that specifies the frequency and time
     * at which to run the schedule
     */
    void updateSchedule(IAuthenticatedUser actor, ScheduleFrequency frequency);


    /**
     * Returns the current schedule for active directory synchronization.
     *
     * @return current active directory schedule
     */
    ISchedule getSchedule();

    /**
     * Enables or disables the active directory sync schedule.
     *
     * @param actor - user who enables or disables the current active directory
     * synchronization schedule
     * @param enable - if true, enables, otherwise disables current schedule
     */
    void setActiveState(IAuthenticatedUser actor, boolean enable);

    /**
     * Retrieves the active state for the current active directory sync
     * schedule.
     *
     * @return true if active directory synchronization is enabled; false,
     * otherwise
     */
    boolean isEnabled();

    /**
     * Resets the active directory sync schedule.
     *
     * @param actor - user who resets the active directory synchronization
     * schedule
     */
    void reset(IAuthenticatedUser actor);

    /**
     * Default attributes for the schedule when one does not yet exist.
     *
     * @return default schedule attributes
     */
    ScheduleAttributes defaultAttributes();

    /**
     * Schedule frequency for active directory synchronization to be used
     * when no parameters set for a schedule.
     *
     * @return default schedule frequency to be used when no parameters are
     * set.
     */
    ScheduleFrequency defaultFrequency();
}
