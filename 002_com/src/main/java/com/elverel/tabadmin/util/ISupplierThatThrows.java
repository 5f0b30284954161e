package com.elverel.tabadmin.util;

/**
 * Supplies a value and may throw a checked exception of type E.
 */
@FunctionalInterface
public interface ISupplierThatThrows<T, E extends Exception> {
    T get() throws E;
}
