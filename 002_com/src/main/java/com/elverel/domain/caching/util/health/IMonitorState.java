package com.elverel.domain.caching.util.health;

/**
 * Watches whether one server (reached through the object it wraps) is online.
 *
 * @param <T> the object used to reach the server, e.g. a connection pool
 */
public interface IMonitorState<T> {

    /** Checks the server now and records whether it is online. */
    void checkStatus();

    /** Whether the last check found the server online. */
    boolean isOnline();

    /** The object used to reach the server. */
    T get();
}
