/*
 * Shared constants for the content model service: its name, a five-second default timeout and a
 * datasource path template filled with two integer ids.
 */
package com.elverel.api.util;

import java.time.Duration;

public final class ContentManagementServiceUtils {

    public static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(5);
    public static final String DATASOURCE_URI_FORMAT = "sites/%d/datasources/%d";
    public static final String SERVICE_NAME = "content_model_service";
}
