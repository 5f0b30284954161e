/*
 * Base runtime exception for broadcast client errors, carrying a ServerStatusInfo that each
 * constructor forwards unchanged to TableauRuntimeException, with an optional message and cause.
 */
package com.elverel.domain.broadcast.vizhub.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

/**
 * Broad class for the Vizhub Broadcast client exceptions.
 *
 * Subclasses will provide details into the error.
 */
public class BroadcastVizhubClientException extends TableauRuntimeException {
    /**
     * NotFoundException's message-only constructor reaches the parent through this overload.
     */
    public BroadcastVizhubClientException(String message, ServerStatusInfo info) {
        super(message, info);
    }

    public BroadcastVizhubClientException(ServerStatusInfo info) {
        super(info);
    }

    public BroadcastVizhubClientException(ServerStatusInfo info, Throwable throwable) {
        super(info, throwable);
    }

    /**
     * NotFoundException's cause-taking constructor uses this overload, supplying its default
     * NOT_FOUND status info.
     */
    public BroadcastVizhubClientException(String message, ServerStatusInfo info, Throwable throwable) {
        super(message, info, throwable);
    }
}
