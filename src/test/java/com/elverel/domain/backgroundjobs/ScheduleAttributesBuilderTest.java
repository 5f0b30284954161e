package com.elverel.domain.backgroundjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.backgroundjobs.IScheduleRecurrence.ScheduleType;

import org.junit.jupiter.api.Test;

/**
 * The time zone set on the builder is the one the built attributes carry.
 */
class ScheduleAttributesBuilderTest {

    @Test
    void builtAttributesKeepTheTimeZoneSetOnTheBuilder() {
        ScheduleAttributes attributes = new ScheduleAttributesBuilder()
            .withName("nightly")
            .withType(ScheduleType.DAILY)
            .withStartTime(120)
            .withTimeZoneId("Europe/Berlin")
            .build();
        assertEquals("Europe/Berlin", attributes.getTimeZoneId());
    }
}
