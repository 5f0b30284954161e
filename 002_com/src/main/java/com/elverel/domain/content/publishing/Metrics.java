/*
 * Holds the measurements of one publish request: the user agent and request id fixed at
 * construction, a start instant taken when the object is built, outcome and entity details, and
 * three insertion-ordered maps of file sizes, file paths and step durations. Callers fill the maps
 * through the live references the getters return, and addTimer adds up repeated timings of the
 * same step.
 */
package com.elverel.domain.content.publishing;

import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is measured about one publish request; written to the publishing metrics log when the
 * request ends.
 */
public class Metrics {

    public enum Status {
        SUCCEEDED,
        FAILED
    }

    public enum EntityType {
        WORKBOOK,
        DATA_SOURCE,
        EXTRACT
    }

    public enum ErrorType {
        CLIENT,
        SERVER
    }

    private final String m_userAgent;
    private final String m_requestId;
    /**
     * Captured by the field initializer, so the measured span starts when the object is
     * constructed, not at any later call.
     */
    private final Instant m_startTime = Instant.now();
    /**
     * LinkedHashMap keeps keys in the order they were first put, so these three maps read back
     * files and steps in the order they were recorded.
     */
    private final Map<String, Long> m_fileSizeMap = new LinkedHashMap<>();
    private final Map<String, String> m_filePathMap = new LinkedHashMap<>();
    private final Map<String, Duration> m_timerMap = new LinkedHashMap<>();

    private Status m_status;
    private String m_statusEx;
    private Integer m_entityId;
    private EntityType m_entityType;
    private String m_errorCode;
    private ErrorType m_errorType;
    private String m_userName;
    private String m_siteName;
    private Instant m_endTime;
    private boolean m_clientSideStartTime;
    private String m_publishedDataSources;
    private boolean m_isNew;
    private String m_publishWorkflow;
    private String m_extractUpdateMode;
    private String m_jobNotes;

    public Metrics(String userAgent, String requestId) {
        m_userAgent = userAgent;
        m_requestId = requestId;
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    public String getRequestId() {
        return m_requestId;
    }

    public Status getStatus() {
        return m_status;
    }

    public String getStatusEx() {
        return m_statusEx;
    }

    public Integer getEntityId() {
        return m_entityId;
    }

    public EntityType getEntityType() {
        return m_entityType;
    }

    public String getErrorCode() {
        return m_errorCode;
    }

    public void setErrorCode(String errorCode) {
        m_errorCode = errorCode;
    }

    public ErrorType getErrorType() {
        return m_errorType;
    }

    public String getUserName() {
        return m_userName;
    }

    public String getSiteName() {
        return m_siteName;
    }

    public Instant getStartTime() {
        return m_startTime;
    }

    public Instant getEndTime() {
        return m_endTime;
    }

    /** File sizes by file key; never null. */
    public Map<String, Long> getFileSizeMap() {
        // Returns the field itself, not a copy, so a caller's put changes this object's state
        // directly.
        return m_fileSizeMap;
    }

    /** File paths by file key; never null. */
    public Map<String, String> getFilePathMap() {
        return m_filePathMap;
    }

    /** Timed steps by name; never null. */
    public Map<String, Duration> getTimerMap() {
        return m_timerMap;
    }

    /** Records how long the named step took; a step timed more than once adds up. */
    public void addTimer(String name, Duration duration) {
        // For a new name, merge stores the duration; for a name already present it stores
        // old.plus(new). For example, "upload" timed at 2 s and then 3 s reads back as 5 s.
        m_timerMap.merge(name, duration, Duration::plus);
    }

    public boolean isClientSideStartTime() {
        return m_clientSideStartTime;
    }

    public String getPublishedDataSources() {
        return m_publishedDataSources;
    }

    public boolean isNew() {
        return m_isNew;
    }

    public void setNew(Boolean isNew) {
        // Boolean.TRUE.equals(null) is false, so a null argument becomes false and the primitive
        // field is never unboxed from null.
        m_isNew = Boolean.TRUE.equals(isNew);
    }

    public String getPublishWorkflow() {
        return m_publishWorkflow;
    }

    public String getExtractUpdateMode() {
        return m_extractUpdateMode;
    }

    public String getJobNotes() {
        return m_jobNotes;
    }
}
