package com.vallalor.siteisolation;

/**
 * A runnable that may throw a checked exception.
 */
@FunctionalInterface
public interface IThrowingRunnable {

    void run() throws Exception;
}
