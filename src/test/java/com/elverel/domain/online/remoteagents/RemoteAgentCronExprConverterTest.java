package com.elverel.domain.online.remoteagents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence.DayOfWeek;
import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * A remote agent's daily window, in minutes after midnight, becomes the cron expressions the agent runs by.
 */
class RemoteAgentCronExprConverterTest {

    @Test
    void anHourlyWindowInsideOneHourRunsInThatHourOnly() {
        assertEquals(Set.of("0 10 8-8 ? * 2"),
            RemoteAgentCronExprConverter.getHourlyCronExpr(8 * 60 + 10, 8 * 60 + 50, 60, EnumSet.of(DayOfWeek.MON)));
    }
}
