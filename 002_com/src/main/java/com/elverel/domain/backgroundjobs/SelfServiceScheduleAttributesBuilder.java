/*
 * Restricts the general schedule builder to self-service schedules. The time zone is required and
 * checked when the builder is created. Setters for priority, parallel, hidden and active always
 * throw. Timing setters are inherited and fill the shared frequency builder. build ignores the
 * inherited flag fields and gives every result fixed values, a SELF_SERVICE origin and a generated
 * name when none was given.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.backgroundjobs.ISchedule.DefinedBy;
import com.elverel.domain.backgroundjobs.ISchedule.ScheduledAction;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.UUID;

/**
 * Holds the data for the input required for creating or updating SelfServiceSchedules.
 *
 * Overrides certain setters of ScheduleAttributesBuilder which are not valid to set,
 * or provides specific validation rules for setter inputs for SelfServiceScheduleAttributes.
 */
public class SelfServiceScheduleAttributesBuilder extends ScheduleAttributesBuilder
{
    /**
     * build uses this for every self-service schedule, and withPriority only names it in its
     * error.
     */
    public static final int SELF_SERVICE_SCHEDULE_DEFAULT_PRIORITY = 50;

    /**
     * These shadow the inherited fields of the same names. Only this class's constructor, withName
     * and build use them.
     */
    private String m_name;
    private String m_timeZoneId;

    /**
     * The check runs before the assignment, so an invalid or empty id throws from the constructor
     * and no builder is created.
     */
    public SelfServiceScheduleAttributesBuilder(String timeZoneId)
    {
        validateTimeZoneId(timeZoneId);
        m_timeZoneId = timeZoneId;
    }

    @Override
    public ScheduleAttributesBuilder withName(String name)
    {
        m_name = name;
        return this;
    }

    /**
     * Always throws, whatever priority is passed.
     */
    @Override
    public ScheduleAttributesBuilder withPriority(Integer priority)
    {
        // should not be used
        throw new TableauRuntimeException("SelfServiceSchedules set default priority at " + SELF_SERVICE_SCHEDULE_DEFAULT_PRIORITY,
                new ServerStatusInfo(new TableauErrorCode(1176089039),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    @Override
    public ScheduleAttributesBuilder withParallel(boolean parallel)
    {
        throw new TableauRuntimeException("SelfServiceSchedules are always parallel.",
                new ServerStatusInfo(new TableauErrorCode(-1146670366),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    /**
     * Passes straight to the inherited setter, and build reads the action from that inherited
     * field.
     */
    @Override
    public ScheduleAttributesBuilder withAction(ScheduledAction scheduledAction)
    {
        return super.withAction(scheduledAction);
    }

    @Override
    public ScheduleAttributesBuilder withHidden(boolean isHidden)
    {
        throw new TableauRuntimeException("SelfServiceSchedules are never hidden.",
                new ServerStatusInfo(new TableauErrorCode(-1872959609),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    @Override
    public ScheduleAttributesBuilder withActive(boolean isActive)
    {
        throw new TableauRuntimeException("SelfServiceSchedules are always active.",
                new ServerStatusInfo(new TableauErrorCode(1344342877),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    /**
     * The values for parallel, hidden and active are fixed, and so are the last two arguments:
     * true for actionable and false for linked tasks. So withActionable and
     * withEnabledForLinkedTasks have no effect on the result.
     */
    @Override
    public ScheduleAttributes build()
    {
        // A null or empty name gets "SSS_" plus a random UUID string. The name is stored, so
        // repeated builds on one builder reuse it.
        if (m_name == null || m_name.isEmpty()) {
            m_name = "SSS_" + UUID.randomUUID().toString();
        }

        // parallel and active are always true, hidden is always false
        return new ScheduleAttributes(m_name,
                SELF_SERVICE_SCHEDULE_DEFAULT_PRIORITY,
                true,          // always parallel
                m_scheduledAction,
                false,      // never hidden
                m_frequencyBuilder.build(),
                true,       // always active
                m_timeZoneId,
                DefinedBy.SELF_SERVICE,
                true,
                false
                );
    }
}
