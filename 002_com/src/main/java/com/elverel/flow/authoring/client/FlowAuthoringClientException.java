/*
 * Checked exception declared by every method of the flow authoring client interface; it wraps a
 * cause, a message, or both.
 */
package com.elverel.flow.authoring.client;

/**
 * IFlowAuthoringClient Exception
 */
public class FlowAuthoringClientException extends Exception {
    public FlowAuthoringClientException( Throwable cause )
    {
        super(cause);
    }

    public FlowAuthoringClientException( String message )
    {
        super(message);
    }

    public FlowAuthoringClientException( String message, Throwable cause )
    {
        super(message, cause);
    }
}
