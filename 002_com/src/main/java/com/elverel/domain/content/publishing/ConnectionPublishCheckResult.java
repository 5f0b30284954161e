/*
 * Per-connection publish check outcomes, each tallied by the datasource-level check.
 */
package com.elverel.domain.content.publishing;

public enum ConnectionPublishCheckResult {
    CREDENTIALS_REQUIRED, EXTRACT_REQUIRED, LIVE_QUERY_SYNC_RECOMMENDED,
    PUBLISHABLE, SERVER_UNREACHABLE
}
