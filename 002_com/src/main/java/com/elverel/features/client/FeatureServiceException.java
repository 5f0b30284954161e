/*
 * Unchecked exception for feature service failures, created either with no message or wrapping an
 * underlying cause.
 */
package com.elverel.features.client;

public class FeatureServiceException extends RuntimeException
{
    public FeatureServiceException()
    {
        super();
    }

    public FeatureServiceException(final Throwable e)
    {
        super(e);
    }
}
