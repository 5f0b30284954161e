/*
 * Exception whose status is always a client-sourced INVALID_ARGUMENT with a fixed error code,
 * placing the fault in the request rather than the system; only the message varies.
 */
package com.elverel.domain.broadcast.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public class UnspecifiedOverwriteException extends TableauRuntimeException {
    public UnspecifiedOverwriteException (final String message) {
        super(message, getDefaultServerStatusInfo());
    }

    /**
     * A new status object is built for each construction.
     */
    private static ServerStatusInfo getDefaultServerStatusInfo () {
        return new ServerStatusInfo(
                new TableauErrorCode(793616193),
                TableauErrorSource.Client,
                TableauStatusCode.INVALID_ARGUMENT
        );
    }
}
