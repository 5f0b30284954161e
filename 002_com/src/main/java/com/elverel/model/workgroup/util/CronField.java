/*
 * Names the six fields of a cron expression, seconds first.
 */
package com.elverel.model.workgroup.util;

enum CronField {
    SECOND,
    MINUTE,
    HOUR,
    DAY_OF_MONTH,
    MONTH,
    DAY_OF_WEEK
}
