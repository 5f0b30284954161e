/*
 * Holds field names for logging context entries as shared string constants, plus a read-only set
 * built from those names for lookups.
 */
package com.elverel.backgrounder.config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Defines a series of field names for logging context entries.
 */
public final class LoggingConstants {

    public static final String SITE_NAME = "siteName";
    public static final String USER_NAME = "userName";
    public static final String DATA_SESSION_ID = "datasessionid";
    public static final String VQL_SESSION_ID = "vqlsessionid";
    public static final String JOB_ID = "jobId";
    public static final String JOB_TYPE = "jobType";
    public static final String SERVICE_NAME = "serviceName";
    public static final String LOCAL_REQUEST_ID = "localRequestId";

    /**
     * Built once with an anonymous HashSet initializer and wrapped as unmodifiable, so callers
     * cannot add or remove names; it contains only the names passed to add below.
     */
    public static final Set<String> ALL_CONSTANTS = Collections.unmodifiableSet(
            new HashSet<String>() {
                {
                    add(SITE_NAME);
                    add(USER_NAME);
                    add(DATA_SESSION_ID);
                    add(VQL_SESSION_ID);
                    add(JOB_ID);
                    add(JOB_TYPE);
                    add(LOCAL_REQUEST_ID);
                }
            }
    );
}
