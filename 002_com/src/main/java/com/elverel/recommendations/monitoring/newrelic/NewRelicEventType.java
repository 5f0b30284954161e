/*
 * Custom event type names sent to New Relic: one for a whole trainer run and one for a single
 * site's training. toString returns the name.
 */
package com.elverel.recommendations.monitoring.newrelic;

enum NewRelicEventType {

    TRAINER_RUN("Rec_Trainer_Run"),
    SITE_RUN("Rec_Trainer_Site_Training");

    private final String m_eventType;

    NewRelicEventType(String type) {
        m_eventType = type;
    }

    @Override
    public String toString() {
        return m_eventType;
    }
}
