/*
 * Static helpers that stamp a trained model with a random UUID string as its id, and with the
 * current UTC time formatted as ISO_OFFSET_DATE_TIME.
 */
package com.elverel.recommendations.service;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

final class TrainerUtils {
    public static String generateModelId() {
        return UUID.randomUUID().toString();
    }
    public static String generateModelCreationTimestamp() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }
}
