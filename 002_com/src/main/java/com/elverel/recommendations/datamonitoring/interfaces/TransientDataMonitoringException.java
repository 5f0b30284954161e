/*
 * Unchecked exception for datamonitoring failures treated as transient, built from a message alone
 * or from a message plus its cause.
 */
package com.elverel.recommendations.datamonitoring.interfaces;

/**
 * Transient exception of datamonitoring.
 */
public class TransientDataMonitoringException extends RuntimeException {
    public TransientDataMonitoringException(String message) {
        super(message);
    }

    public TransientDataMonitoringException(String message, Throwable cause) {
        super(message, cause);
    }


}
