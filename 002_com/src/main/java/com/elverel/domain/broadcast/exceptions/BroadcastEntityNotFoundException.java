/*
 * Exception whose status is always a client-sourced NOT_FOUND with a fixed error code; only the
 * message differs between instances.
 */
package com.elverel.domain.broadcast.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public class BroadcastEntityNotFoundException extends TableauRuntimeException {
    public BroadcastEntityNotFoundException (final String message) {
        super(message, getDefaultServerStatusInfo());
    }

    /**
     * Builds a fresh status object on every call, so the message is the only input that varies per
     * instance.
     */
    private static ServerStatusInfo getDefaultServerStatusInfo () {
        return new ServerStatusInfo(
                new TableauErrorCode(-1458715952),
                TableauErrorSource.Client,
                TableauStatusCode.NOT_FOUND
        );
    }
}
