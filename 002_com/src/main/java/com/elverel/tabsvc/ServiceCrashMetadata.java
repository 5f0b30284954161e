package com.elverel.tabsvc;

/**
 * Data class used to wrap all the metadata around a service crash and automatic restart.
 */
public class ServiceCrashMetadata {
	private final String m_serviceName; // The name of the service that the crash metadata object represents
    /**
     * -1 marks an unknown value; the reporter leaves out negative values entirely.
     */
    private long m_serviceUptime = -1L; // The uptime of the crashed service in seconds (-1L indicates unknown)
    private long m_serviceDowntime = -1L; // The downtime of the crashed service in seconds (-1L indicates unknown)
    /**
     * Stays 0 until populatePreRestartMetrics runs.
     */
    private int m_exitCode; // The exit code of the service when it crashed
    /**
     * Both successful and failed restarts add one to this count.
     */
    private int m_restartAttempts = 0; // The number of automatic restart attempts
    private boolean  m_restartedSuccessfully = false; // True if the service restarted successfully, False otherwise

    public ServiceCrashMetadata(String crashedServiceName) {
        m_serviceName = crashedServiceName;
    }

    /**
     * Set the service metadata fields for which we either only have information before initiating an automatic
     * restart or the fields that are only relevant before initiating an automatic restart
     * @param preRestartStatus the status found right before the service crash was detected
     */
    public void populatePreRestartMetrics(TabSvcServiceStatus preRestartStatus) {
        m_exitCode = preRestartStatus.getLastExitCode();
        // Uptime is set only when both times are set and exit is not before start; otherwise it
        // stays -1. Start 1000, exit 1600 gives 600.
        if (preRestartStatus.isSetLastExitTimeUtc() &&
                preRestartStatus.isSetLastStartTimeUtc() &&
                preRestartStatus.getLastExitTimeUtc() >= preRestartStatus.getLastStartTimeUtc()) {
            m_serviceUptime = preRestartStatus.getLastExitTimeUtc() - preRestartStatus.getLastStartTimeUtc();
        }
    }

    /**
     * Set the service metadata fields for which we either only have information after an automatic restart or the
     * fields that are only relevant after an automatic restart
     * @param postRestartStatus the status after that service restarts automatically
     */
    public void populateSuccessfulRestartMetrics(TabSvcServiceStatus postRestartStatus) {
        m_restartedSuccessfully = true;
        m_restartAttempts++;
        // Downtime is the gap from the last exit to the new start, and is set only when start is
        // not before exit. Exit 1600, start 1645 gives 45.
        if (postRestartStatus.isSetLastStartTimeUtc() &&
                postRestartStatus.isSetLastExitTimeUtc() &&
                postRestartStatus.getLastStartTimeUtc() >= postRestartStatus.getLastExitTimeUtc()) {
            m_serviceDowntime = postRestartStatus.getLastStartTimeUtc() - postRestartStatus.getLastExitTimeUtc();
		}
    }

	/**
	 * Populate fields after a failed automatic restart.
	 */
    public void populateFailedRestartMetrics() {
        // A later failure clears any earlier success, so this flag reflects the last attempt only.
        m_restartedSuccessfully = false;
        m_restartAttempts++;
    }

    /**
     * Getters for the service metadata fields
     */
    public String getServiceName() {
        return m_serviceName;
    }

    public int getCrashExitCode() {
        return m_exitCode;
    }

    public long getServiceUptimeSeconds() {
        return m_serviceUptime;
    }

    public long getServiceDowntimeSeconds() {
        return m_serviceDowntime;
    }

    public boolean isServiceRestarted() {
        return m_restartedSuccessfully;
    }

    public int getRestartAttemptsCount() {
        return m_restartAttempts;
    }
}
