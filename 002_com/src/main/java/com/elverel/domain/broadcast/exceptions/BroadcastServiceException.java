/*
 * Reports broadcast-service failures as system-sourced INTERNAL errors whose error code is the
 * integer res given by the caller. The static factory and the two-argument constructor both derive
 * the status from res, while the three-argument constructor accepts any prepared status.
 */
package com.elverel.domain.broadcast.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public class BroadcastServiceException extends TableauRuntimeException {
    /**
     * Named shortcut for wrapping a cause, equivalent to calling the three-argument constructor
     * with newServerStatusInfo(res).
     */
    public static BroadcastServiceException newInternalException (String message, int res, Throwable t) {
        return new BroadcastServiceException(message, newServerStatusInfo(res), t);
    }

    public BroadcastServiceException (String message, ServerStatusInfo serverStatusInfo, Throwable t) {
        super(message, serverStatusInfo, t);
    }

    public BroadcastServiceException (String message, int res) {
        super(message, newServerStatusInfo(res));
    }

    private static ServerStatusInfo newServerStatusInfo (int res) {
        return new ServerStatusInfo(
                new TableauErrorCode(res),
                TableauErrorSource.System,
                TableauStatusCode.INTERNAL
        );
    }
}
