/*
 * Defines the attribute keys used in monitored-sheet metric events. The overridden toString
 * returns the key string, so POD_ID yields "podId" rather than "POD_ID".
 */
package com.elverel.recommendations.datamonitoring.selection;

public enum MonitoredSheetsEventProperty {
    POD_ID("podId"),
    POD_UNIVERSE("podUniverse"),
    POD_NAME("podName"),
    JOB_ID("jobId"),
    DURATION("duration"),
    ERROR("error"),
    ERROR_TYPE("errorType"),
    NUMBER_OF_SHEETS("numberOfSheets"),
    NUMBER_OF_SITES("numberOfSites");

    private final String m_eventProperty;
    MonitoredSheetsEventProperty(String eventProperty) {
        m_eventProperty = eventProperty;
    }

    @Override
    public String toString() {
        return m_eventProperty;
    }
}
