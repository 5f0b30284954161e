/*
 * Holds the schema name and the configured database start-up delay, which defaults to zero
 * milliseconds.
 */
package com.elverel.recommendations.ml;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MLParameters {

    public static final String SCHEMA_NAME = "recommendations";

    @Value("${recommendations.database_init_delay_ms:0}")
    private Long m_databaseInitDelayMs;

    public Long getDatabaseInitDelayMs() {
        // A negative configured delay is clamped to zero.
        return Math.max(0L, m_databaseInitDelayMs);
    }

}
