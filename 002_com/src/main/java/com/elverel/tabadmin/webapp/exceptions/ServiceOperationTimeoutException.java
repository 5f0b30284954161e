package com.elverel.tabadmin.webapp.exceptions;

/**
 * A service operation did not finish within its time: the services waited on did not reach the
 * state they were asked for.
 */
public class ServiceOperationTimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceOperationTimeoutException(String message) {
        super(message);
    }
}
