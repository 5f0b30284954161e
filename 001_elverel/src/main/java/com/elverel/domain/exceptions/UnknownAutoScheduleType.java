package com.elverel.domain.exceptions;

/**
 * The configured type of the automatic schedule (vizportal.auto_schedule_type) is none of hourly,
 * daily, weekly or monthly.
 */
public class UnknownAutoScheduleType extends RuntimeException {
    public UnknownAutoScheduleType() {
        super("Unknown automatic schedule type");
    }
}
