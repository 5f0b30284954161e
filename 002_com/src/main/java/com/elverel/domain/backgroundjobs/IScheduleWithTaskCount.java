package com.elverel.domain.backgroundjobs;

/**
 * A schedule together with the number of its tasks.
 */
public interface IScheduleWithTaskCount extends ISchedule {
    /**
     * The count is a boxed Integer, and unboxing a null result throws NullPointerException.
     */
    Integer getTaskCount();
}
