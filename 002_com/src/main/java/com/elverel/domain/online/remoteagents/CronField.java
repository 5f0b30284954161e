/*
 * Names the six Quartz cron fields that key CronExpressionBuilder's map.
 */
package com.elverel.domain.online.remoteagents;

enum CronField {
    SECOND, MINUTE, HOUR, DAY_OF_MONTH, MONTH, DAY_OF_WEEK;
}
