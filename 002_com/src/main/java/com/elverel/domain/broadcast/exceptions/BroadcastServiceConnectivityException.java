/*
 * Unchecked exception for failed calls to an external broadcast service; unlike the other
 * broadcast exceptions it builds no default status, so callers must supply the status and may add
 * the underlying cause.
 */
package com.elverel.domain.broadcast.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

/**
 * Exception indicating there was a problem communicating with an external Broadcast
 * microservice.
 */
public class BroadcastServiceConnectivityException extends TableauRuntimeException {

    public BroadcastServiceConnectivityException (String message, ServerStatusInfo serverStatusInfo) {
        super(message, serverStatusInfo);
    }

    public BroadcastServiceConnectivityException (String message, ServerStatusInfo serverStatusInfo, Throwable t) {
        super(message, serverStatusInfo, t);
    }
}
