/*
 * Holds the fixed name and defaults of the recommendations trainer schedule and builds its
 * attributes through the general schedule builder.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence.ScheduleType;

/**
 * Defaults for system schedules.
 */
public class SystemScheduleConstants
{
    public static final String RECOMMENDATIONS_TRAINER_SCHEDULE_NAME = "Recommendations Trainer Schedule";

    // default priority at creation
    private static final int RECOMMENDATIONS_TRAINER_DEFAULT_PRIORITY = 10;

    /**
     * Written as a binary literal and passed unchanged as the daily start time.
     */
    private static final int RECOMMENDATIONS_TRAINER_DEFAULT_START_AT_MINUTE = 0b1111000;

    /**
     * Returns a new object on every call. Values not set here keep the builder's defaults: not
     * parallel, active left null, no time zone, actionable, not enabled for linked tasks, and
     * defined by SYSTEM_ADMIN.
     */
    public static ScheduleAttributes getDefaultRecommendationsTrainerScheduleAttributes()
    {
        return new ScheduleAttributesBuilder()
                .withName(RECOMMENDATIONS_TRAINER_SCHEDULE_NAME)
                .withPriority(RECOMMENDATIONS_TRAINER_DEFAULT_PRIORITY)
                .withType(ScheduleType.DAILY)
                .withStartTime(RECOMMENDATIONS_TRAINER_DEFAULT_START_AT_MINUTE)
                .withHidden(true)
                .build();
    }
}
