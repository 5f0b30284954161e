package com.vallalor.publishing.metrics.exceptions;

/**
 * Describes an exception in one string for a metric.
 */
@FunctionalInterface
public interface IExceptionStringStrategy {

    String getExceptionString(Throwable throwable);
}
