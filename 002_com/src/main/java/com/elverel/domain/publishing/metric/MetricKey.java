/*
 * A fixed set of metric field names, each paired with the lowercase string used as its key in
 * emitted maps and annotations.
 */
package com.elverel.domain.publishing.metric;

public enum MetricKey
{
    USER_NAME("user_name"),
    SITE_NAME("site_name"),
    USER_AGENT("user_agent"),
    IS_NEW("is_new"),
    REQUEST_ID("request_id"),
    ENTITY_ID("entity_id"),
    ENTITY_TYPE("entity_type"),
    STATUS("status"),
    ERROR_CODE("error_code"),
    ERROR_TYPE("error_type"),
    CLIENT_SIDE_START_TIME("client_side_start_time"),
    PUBLISH_START_TIME("publish_start_time"),
    PUBLISH_END_TIME("publish_end_time"),
    PUBLISH_TOTAL_DURATION("publish_total_duration_in_millis"),
    CONTAINS_EXTRACT("contains_extract"),
    /**
     * The three suffix entries are not keys on their own. They are appended to a per-entry name,
     * so a file size entry named "extract" becomes "extract_file_size" and a timer named "upload"
     * becomes "upload_duration_in_millis".
     */
    FILE_SIZE_SUFFIX("_file_size"),
    FILE_PATH_SUFFIX("_file_path"),
    TIMER_SUFFIX("_duration_in_millis"),
    FILE_TYPE("file_type"),
    TOTAL_FILE_SIZE("total_file_size"),
    PUBLISH_WORKFLOW("publish_workflow"),
    PUBLISHED_DATASOURCES("published_datasources"),
    STATUS_EX("status_ex"),
    EXTRACT_UPDATE_MODE("extract_update_mode"),
    JOB_NOTES("job_notes"),
    IS_ASYNC("is_async"),
    ASYNC_WAIT_TIME("async_wait_time");

    private String m_name;
    private MetricKey(String name)
    {
        this.m_name = name;
    }

    public String getName(){
        return m_name;
    }
}
