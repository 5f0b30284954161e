package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * An implementation of the {@link IActiveDirectorySyncScheduleManager} persistence interface that wraps
 * persistence API from {@link ISchedulingService} to ensure that at most one Active Directory sync
 * schedule & task pair exists in the system at any one time. This also includes providing getter/setters
 * for the frequency, enabled and disabled states of the Active Directory sync task.
 */
@Component
public class ActiveDirectorySyncScheduleProxy implements IActiveDirectorySyncScheduleManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ActiveDirectorySyncScheduleProxy.class);

    /**
     * Every method finds the schedule by this name alone. If it changes, an existing schedule is
     * no longer found and a second default pair gets created.
     */
    static final String INTERNAL_AD_SYNC_SCHEDULE_NAME = "internal_ad_sync_schedule";

    private static final int DEFAULT_AD_SYNC_SCHEDULE_PRIORITY = 10;

    private final ISchedulingService m_schedulingService;

    @Autowired
    public ActiveDirectorySyncScheduleProxy(final ISchedulingService schedulingService)
    {
        m_schedulingService = schedulingService;
    }

    @Override
    @Transactional(
            rollbackFor = Exception.class, // rollback if anything goes wrong
            propagation = Propagation.REQUIRED // use existing transaction if there is one or start a new one if there was none
    )
    public ISchedule createDefaultScheduleAndTaskIfNotExists(final IAuthenticatedUser user)
    {
        // check if a schedule with that name has already been created
        ISchedule schedule = m_schedulingService.findScheduleByName(
                INTERNAL_AD_SYNC_SCHEDULE_NAME
        );

        // A schedule and task are created only when the name lookup finds nothing, so repeated
        // calls return the same schedule.
        if(schedule == null)
        {
            LOGGER.info("Creating default Active Directory sync schedule and task.");

            // then we need to create one
            ISchedule defaultSchedule = m_schedulingService.createSchedule(
                    user,
                    defaultAttributes()
            );

            // A new schedule is switched off right after creation, so sync stays disabled
            // (isEnabled() is false) until setActiveState(user, true).
            m_schedulingService.setScheduleActiveState(
                    user,
                    defaultSchedule.getId(),
                    false
            );

            // If task creation throws, rollbackFor = Exception.class also undoes the schedule
            // created above, so no schedule is left without its task.
            m_schedulingService.createActiveDirectorySyncTask(user, defaultSchedule.getId());

            schedule = defaultSchedule;
        }

        return schedule;
    }

    /**
     * If the schedule has not been created yet, create the schedule before attempting to
     * update its frequency.  Otherwise, just make the update to the frequency.
     */
    @Override
    @Transactional(
            rollbackFor = Exception.class, // rollback if anything goes wrong
            propagation = Propagation.REQUIRED // use existing transaction if there is one or start a new one if there was none
    )
    public void updateSchedule(final IAuthenticatedUser user, final ScheduleFrequency scheduleFrequency)
    {
        // The body lives in a static method that takes the instance explicitly, so the closure
        // class can run the same logic.
        updateSchedule_aroundBody2(this, user, scheduleFrequency);
    }

    /**
     * Takes the instance as a parameter because it is static. It is shared by updateSchedule and
     * ActiveDirectorySyncScheduleProxy$AjcClosure3.
     */
    static final void updateSchedule_aroundBody2(final ActiveDirectorySyncScheduleProxy proxy,
            final IAuthenticatedUser user, final ScheduleFrequency scheduleFrequency)
    {
        ISchedule schedule = proxy.m_schedulingService.findScheduleByName(
                INTERNAL_AD_SYNC_SCHEDULE_NAME
        );

        // A schedule created here starts inactive, so changing the frequency never enables sync by
        // itself.
        if (schedule == null)
            schedule = proxy.createDefaultScheduleAndTaskIfNotExists(user);

        // The builder is seeded from the existing schedule, so only the frequency changes. Name,
        // priority, action and hidden flag are kept.
        final ScheduleAttributesBuilder scheduleBuilder = new ScheduleAttributesBuilder(schedule);
        scheduleBuilder.withFrequency(scheduleFrequency);

        // apply the schedule changes
        proxy.m_schedulingService.updateSchedule(user, schedule.getId(), scheduleBuilder.build());
        LOGGER.info(String.format("ActiveDirectory sync schedule frequency updated to %s", scheduleFrequency));
    }

    @Override
    public ISchedule getSchedule()
    {
        // Returns null when no schedule exists and never creates one.
        return m_schedulingService.findScheduleByName(INTERNAL_AD_SYNC_SCHEDULE_NAME);
    }

    @Override
    @Transactional(
            rollbackFor = Exception.class, // rollback if anything goes wrong
            propagation = Propagation.REQUIRED // use existing transaction if there is one or start a new one if there was none
    )
    public void setActiveState(final IAuthenticatedUser user, final boolean isActive)
    {
        // Creates the pair first if it is missing, so even setActiveState(user, false) on a fresh
        // system leaves a schedule and task behind.
        final ISchedule schedule = createDefaultScheduleAndTaskIfNotExists(user);

        LOGGER.info(String.format("Setting AD Sync schedule active state to %b.", isActive));

        m_schedulingService.setScheduleActiveState(
                user,
                schedule.getId(),
                isActive
        );
    }

    @Override
    public boolean isEnabled()
    {
        final ISchedule schedule = m_schedulingService.findScheduleByName(ActiveDirectorySyncScheduleProxy.INTERNAL_AD_SYNC_SCHEDULE_NAME);

        // A missing schedule counts as disabled.
        return schedule != null
                && schedule.isActive();
    }

    @Override
    @Transactional(
            rollbackFor = Exception.class, // rollback if anything goes wrong
            propagation = Propagation.REQUIRED // use existing transaction if there is one or start a new one if there was none
    )
    public void reset(final IAuthenticatedUser user)
    {
        ISchedule schedule = m_schedulingService.findScheduleByName(
                INTERNAL_AD_SYNC_SCHEDULE_NAME
        );
        if (schedule != null)
        {
            LOGGER.info("Removing AD Sync schedule");
            final int scheduleId = schedule.getId();
            // After removal, the next create, update or setActiveState call builds a fresh default
            // pair, starting inactive.
            m_schedulingService.deleteSchedule(user, scheduleId);
        }
    }

    @Override
    public ScheduleAttributes defaultAttributes()
    {
        final ScheduleAttributesBuilder scheduleBuilder = new ScheduleAttributesBuilder();

        scheduleBuilder.withName(INTERNAL_AD_SYNC_SCHEDULE_NAME);
        scheduleBuilder.withPriority(DEFAULT_AD_SYNC_SCHEDULE_PRIORITY);
        scheduleBuilder.withAction(ISchedule.ScheduledAction.AD_SYNC);
        scheduleBuilder.withType(IScheduleRecurrence.ScheduleType.DAILY);
        scheduleBuilder.withStartTime(0);
        scheduleBuilder.withHidden(true);

        return scheduleBuilder.build();
    }

    @Override
    public ScheduleFrequency defaultFrequency() {
        // Derived from defaultAttributes(), so it always matches the frequency that
        // createDefaultScheduleAndTaskIfNotExists uses.
        return defaultAttributes().getFrequency();
    }
}
