package com.elverel.tabadmin.util;

/**
 * Work that may throw a checked exception.
 */
@FunctionalInterface
public interface IRunnableThatThrows {
    void run() throws Exception;
}
