/*
 * Builds ServerStatusInfo values for Slack client failures, each wrapping a numeric throw point in
 * a TableauErrorCode and pairing it with an error source and a status code. The three factories
 * differ in the source they set (Client, System or NeedsClassification). The last one also fixes
 * the status to UNKNOWN, so its callers pass only the code.
 */
package com.elverel.domain.slack.impl;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/** Helpers for building ServerStatusInfo instances for the Slack client's errors. */
final class ServerStatusUtil
{
    static final ServerStatusInfo clientError(int tableauErrorCode, TableauStatusCode state) {
        return new ServerStatusInfo(
                new TableauErrorCode(tableauErrorCode),
                TableauErrorSource.Client,
                state);
    }

    static final ServerStatusInfo systemError(int tableauErrorCode, TableauStatusCode state) {
        return new ServerStatusInfo(
                new TableauErrorCode(tableauErrorCode),
                TableauErrorSource.System,
                state);
    }

    /**
     * For failures that have no status to report; the NeedsClassification source marks them as not
     * yet assigned to client or system.
     */
    static final ServerStatusInfo uncategorizedError(int tableauErrorCode) {
        return new ServerStatusInfo(
                new TableauErrorCode(tableauErrorCode),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN);
    }
}
