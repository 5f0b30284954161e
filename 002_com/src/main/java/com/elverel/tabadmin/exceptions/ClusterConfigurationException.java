package com.elverel.tabadmin.exceptions;

/**
 * A cluster configuration that cannot be read, or that lacks a value asked for. Unchecked.
 */
public class ClusterConfigurationException extends RuntimeException
{
    public ClusterConfigurationException(String message)
    {
        super(message);
    }

    public ClusterConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
