package com.elverel.domain.backgroundjobs.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * An error code class describing failures related to Schedules/Subscriptions.
 */
public enum SchedulingErrorCode implements IErrorCode {
     
    /**
     * A null or empty list of schedule IDs was specified
     */
    SCHEDULING_NULL_OR_EMPTY_SCHEDULE_IDS(120000),
    /**
     * A schedule could not be found
     */
    SCHEDULING_SCHEDULE_NOT_FOUND(120001),
    /**
     * A task could not be found
     */
    SCHEDULING_TASK_NOT_FOUND(120002),
    /**
     * A name was not specified when creating or updating a schedule
     */
    SCHEDULING_NAME_EMPTY(120003),
    /**
     * A name was too long when creating or updating a schedule
     */
    SCHEDULING_NAME_TOO_LONG(120004),
    /**
     * A schedule already exists with the specified name
     */
    SCHEDULING_NAME_ALREADY_EXISTS(120005),
    /**
     * A in-progress start time value is invalid
     */
    SCHEDULING_START_TIME_VALUE_INVALID(120006),
    /**
     * An in-progress end time value is invalid
     */
    SCHEDULING_END_TIME_VALUE_INVALID(120007),
    /**
     * An in-progress recurrence minutes value is invalid
     */
    SCHEDULING_RECURRENCE_MINUTES_VALUE_INVALID(120008),
    /**
     * Daily frequency was selected, but no recurrence days of week were selected
     */
    SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_MISSING(120009),
    /**
     * Monthly frequency was selected, but no recurrence day of month was selected
     */
    SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_MISSING(120010),
    /**
     * An in-progress priority value is invalid
     */
    SCHEDULING_PRIORITY_VALUE_INVALID(120011),
    /**
     * There was already an extract task that exists for the target for the schedule
     */
    SCHEDULING_EXTRACT_TASK_EXISTS_FOR_TARGET(120012),
    /**
     * The schedule was not configured for the invalid target
     */
    SCHEDULING_INVALID_SCHEDULED_ACTION(120013),
    /**
     * The scheduled action did not match the expected action 
     */
    SCHEDULING_ACTION_DID_NOT_MATCH(120014),
    /**
     * The day of week specified for a scheduled job was invalid
     */
    SCHEDULING_RECURRENCE_DAYS_OF_WEEK_VALUE_INVALID(120015),
    /**
     * The day of month specified for a monthly scheduled job was invalid
     */
    SCHEDULING_RECURRENCE_DAY_OF_MONTH_VALUE_INVALID(120016),
    /**
     * The run time seconds specified for a scheduled job was invalid
     */
    SCHEDULING_RUN_TIME_SECONDS_INVALID(120017),
    /**
     * The schedule/target combination for a subscription matched multiple
     * single-subscription tasks, when it should only match exactly one
     */
    SCHEDULING_FOUND_MULTIPLE_SINGLE_SUBSCRIPTION_TASKS_FOR_SUBSCRIPTION(120018),
    /**
     * The job could not be found when attempting to cancel it
     */
    SCHEDULING_JOB_NOT_FOUND(120019),
    /**
     * The job to be cancelled is of a type which does not support cancellation
     */
    BACKGROUND_JOB_TYPE_NOT_CANCELLABLE(120020),
    /**
     * Cron expression format is invalid
     */
    INVALID_CRON_EXPRESSION(120021),
    /**
     * The queue time seconds specified for a scheduled job was invalid
     */
    SCHEDULING_QUEUE_TIME_SECONDS_INVALID(120022),
    /**
     * Attempting to create or update a self-service schedule
     */
    SCHEDULING_FORBIDDEN_FOR_SELF_SERVICE_SCHEDULES(120023),
    /**
     * Attempting to create, copy, or move a task, subscription or schedule into
     * or out of personal space
     */
    SCHEDULING_FORBIDDEN_FOR_PERSONAL_SPACE_CONTENT(120024),
    /**
     * The job is already queued 
     */
    BACKGROUND_JOB_WITH_ARGS_ALREADY_QUEUED(120025);
    
    /**
     * Values run from 120000 to 120025 with no gaps, one per constant in declaration order, so the
     * next new constant would take 120026. Each value is given explicitly, so reordering the
     * constants leaves every number unchanged. The field is not final, but only the constructor
     * assigns it.
     */
    private int m_errorCode;
    /**
     * Enum constructors are private anyway, so no code outside the constant list can create
     * further codes.
     */
    private SchedulingErrorCode(int errorCode) {
        m_errorCode = errorCode;
    }
    @Override
    public int getErrorCode() {
        // Returns the explicit number, not ordinal(). SCHEDULING_NAME_EMPTY is ordinal 3 and code
        // 120003. The two line up only because the values are consecutive from 120000, so code
        // must never derive one from the other.
        return m_errorCode;
    }
}
