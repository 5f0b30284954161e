/*
 * Maps a TrainerType to the trainer label reported on events, with toString giving the label.
 */
package com.elverel.recommendations.monitoring.newrelic;

import com.elverel.recommendations.scheduling.TrainerType;

enum TrainerName {

    DATASOURCE("datasource_recs_trainer"),
    VIZ("vizrec_trainer_java"),
    UNKNOWN("unknown");

    private final String m_trainerName;

    TrainerName(String trainerName) {
        m_trainerName = trainerName;
    }

    @Override
    public String toString() {
        return m_trainerName;
    }

    /**
     * Datasource and Viz each get their own label, and any other type falls back to UNKNOWN. A
     * null type throws NullPointerException at the switch.
     */
    public static TrainerName fromTrainerType(TrainerType type) {
        switch (type) {
            case Datasource:
                return DATASOURCE;
            case Viz:
                return VIZ;
            default:
                return UNKNOWN;
        }
    }
}
