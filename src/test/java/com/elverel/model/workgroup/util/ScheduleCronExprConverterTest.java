package com.elverel.model.workgroup.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfWeek;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * An hourly schedule's daily window, in minutes after midnight, becomes the cron expressions its runs are taken from.
 */
class ScheduleCronExprConverterTest {

    @Test
    void aWindowRunsNoLaterThanItsEndTime() {
        // every 60 minutes from 08:30 to 10:00: 08:30 and 09:30, not 10:30
        assertEquals(Set.of("0 30 8-9 ? * 2"),
            ScheduleCronExprConverter.getHourlyCronExpr(8 * 60 + 30, 10 * 60, 60, EnumSet.of(DayOfWeek.MON)));
        // every 15 minutes from 08:00 to 09:30: up to 09:30, not on to 09:45
        assertEquals(Set.of("0 0/15 8-8 ? * 2", "0 0-30/15 9 ? * 2"),
            ScheduleCronExprConverter.getHourlyCronExpr(8 * 60, 9 * 60 + 30, 15, EnumSet.of(DayOfWeek.MON)));
    }
}
