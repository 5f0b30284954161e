/*
 * Maps each remote job attribute to the string key used in the attribute maps sent to and received
 * from the Remote Query Service. It also records whether that attribute's value may be written to
 * logs.
 */
package com.elverel.domain.online.remoteagents;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public enum RemoteJobAttribute
{
    REMOTE_JOB_ID("jobId", true),
    DATASOURCE_URI("datasourceUri", true),
    SITE("site", true),
    REFRESH_TYPE("refreshType", true),
    CONNECTION_INFO("connectionInfo", false),
    STATUS("status", true),
    REJECT_REASON("rejectReason", true),
    AGENT_NAME("agentName", true),
    ERROR_MESSAGE("errorMessage", true),
    ERROR_CODE("errorCode", true),
    REFRESH_START_TIME("refreshStartTime", true),
    REFRESH_END_TIME("refreshEndTime", true),
    ROWS("rows", true),
    EXTRACT_FILE_SIZE("extractFileSize", true),
    FAILED_REASON("failedReason", true);

    private final String m_key;
    /**
     * Only CONNECTION_INFO is false, because it carries the credential info for the datasource's
     * connection.
     */
    private final boolean m_safeToLog;

    private static final String UNSAFE_VALUE_PLACEHOLDER = "***";
    private static final Map<String, RemoteJobAttribute> MAP_BY_KEY = Arrays.stream(RemoteJobAttribute.values())
            .collect(Collectors.toMap(v -> v.m_key, v -> v));

    RemoteJobAttribute(final String key, final boolean isSafeToLog)
    {
        m_key = key;
        m_safeToLog = isSafeToLog;
    }

    public String getKey()
    {
        return m_key;
    }

    /**
     * Returns the value itself for a loggable attribute and the placeholder otherwise. A null key
     * also gives the placeholder, so passing CONNECTION_INFO or null never exposes the value.
     */
    public static String getLogSafeValue(RemoteJobAttribute key, String value)
    {
        if (key != null && key.m_safeToLog)
        {
            return value;
        }
        return UNSAFE_VALUE_PLACEHOLDER;
    }
}
