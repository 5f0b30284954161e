package com.elverel.recommendations.datamonitoring.selection;

import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.recommendations.datamonitoring.DataMonitoringConfigsInMonolith;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper class for recording metrics for Data Monitoring Sheet Selection Tasks, which are recorded as events in a
 * metrics service.
 */
@Component
public class MonitoredSheetInstrumentationHelper {
    private static final String MONITORED_SHEETS_EVENT_TYPE = "Monitored_Sheets";
    private static final String MONITORED_SHEETS_FOR_SITE_EVENT_TYPE = "Monitored_Sheets_For_Site";
    private final DataMonitoringConfigsInMonolith m_configs;

    @Autowired
    public MonitoredSheetInstrumentationHelper(DataMonitoringConfigsInMonolith configs) {
        m_configs = configs;
    }

    /**
     * Record a success when monitored sheets selection is completed without fail
     * @param duration time taken for the call to updateMonitoredSheets
     * @param numberOfSitesAndMonitoredSheets a map that describes number of sites touched, number of sheets selection
     */
    public void recordSuccessfulUpdateMonitoredSheets(double duration,
            Map<String, Integer> numberOfSitesAndMonitoredSheets) {
        // Common attributes go in first so that putAll can overwrite them; a caller key such as
        // "duration" replaces the common value.
        Map<String, Object> map = getCommonAttributes(duration);
        map.putAll(numberOfSitesAndMonitoredSheets);
        Monitoring.addEvent(MONITORED_SHEETS_EVENT_TYPE, map);
    }

    /**
     * Record a failure of updateMonitoredSheets
     * @param duration time taken for the call to updateMonitoredSheets
     * @param ex the exception that caused the call to fail
     */
    public void recordFailedUpdateMonitoredSheets(double duration, Exception ex) {
        Map<String, Object> map = getCommonAttributes(duration);
        // getMessage() may be null, and HashMap accepts null values. ex itself must be non-null or
        // this throws a NullPointerException.
        map.put(MonitoredSheetsEventProperty.ERROR.toString(), ex.getMessage());
        map.put(MonitoredSheetsEventProperty.ERROR_TYPE.toString(), ex.getClass().getSimpleName());
        Monitoring.addEvent(MONITORED_SHEETS_EVENT_TYPE, map);
    }

    /**
     * Record a success for each site where monitored sheets selection is completed without fail
     * @param duration time taken for the call to updateMonitoredSheetsForSite
     * @param eventProperties additional event properties
     */
    public void recordSuccessfulUpdateMonitoredSheetsForSite(double duration, Map<String, Integer> eventProperties) {
        Map<String, Object> map = getCommonAttributes(duration);
        map.putAll(eventProperties);
        Monitoring.addEvent(MONITORED_SHEETS_FOR_SITE_EVENT_TYPE, map);
    }

    /**
     * Record a failure of updateMonitoredSheetsForSite
     * @param duration time taken for the call to updateMonitoredSheetsForSite
     * @param ex the exception that caused the call to fail
     */
    public void recordFailedUpdateMonitoredSheetsForSite(double duration, Exception ex) {
        Map<String, Object> map = getCommonAttributes(duration);
        map.put(MonitoredSheetsEventProperty.ERROR.toString(), ex.getMessage());
        map.put(MonitoredSheetsEventProperty.ERROR_TYPE.toString(), ex.getClass().getSimpleName());
        Monitoring.addEvent(MONITORED_SHEETS_FOR_SITE_EVENT_TYPE, map);
    }

    /**
     * Returns a new mutable HashMap on every call so callers can add their own keys to it. jobId
     * is null when no "jobId" entry is in the MDC for the current thread, and duration may also be
     * null. Both are stored as null values.
     */
    public Map<String, Object> getCommonAttributes(Double duration) {
        String jobId = MDC.get("jobId");
        String podId = m_configs.getPodId();
        String podName = m_configs.getPodName();
        String podUniverse = m_configs.getPodUniverse();

        Map<String, Object> map = new HashMap<>();
        // Keys are the enum's toString() values, such as "duration" and "podId", not the constant
        // names.
        map.put(MonitoredSheetsEventProperty.DURATION.toString(), duration);
        map.put(MonitoredSheetsEventProperty.JOB_ID.toString(), jobId);
        map.put(MonitoredSheetsEventProperty.POD_ID.toString(), podId);
        map.put(MonitoredSheetsEventProperty.POD_UNIVERSE.toString(), podUniverse);
        map.put(MonitoredSheetsEventProperty.POD_NAME.toString(), podName);
        return map;
    }
}
