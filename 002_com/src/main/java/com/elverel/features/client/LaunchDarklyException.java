/*
 * Unchecked exception for flag-client failures, carrying a message, a cause, or both.
 */
package com.elverel.features.client;

/**
 * Wrap launch darkly exceptions
 */
public class LaunchDarklyException extends RuntimeException {
    public LaunchDarklyException(String message, Throwable e) { super(message, e); }
    public LaunchDarklyException(Throwable e) { super(e); }
    public LaunchDarklyException(String what){ super(what); }
}
