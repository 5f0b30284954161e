package com.elverel.domain.exception;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;

/**
 * A session could not be acted on (e.g. deleted) because it is locked.
 */
public class SessionLockException extends TableauRuntimeException {
    public SessionLockException(String message, ServerStatusInfo serverStatusInfo) {
        super(message, serverStatusInfo);
    }
}
