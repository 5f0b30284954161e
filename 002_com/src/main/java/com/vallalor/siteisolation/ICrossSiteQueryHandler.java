package com.vallalor.siteisolation;

import java.util.concurrent.Callable;

/**
 * Runs work that needs to query across all sites; the reason is logged. The non-throwing forms
 * rethrow a checked exception of the work wrapped in an unchecked one.
 */
public interface ICrossSiteQueryHandler {

    <T> T makeCrossSiteQuery(String reason, Callable<T> query);

    void makeCrossSiteQuery(String reason, Runnable query);

    <T> T makeCrossSiteQueryThrowsException(String reason, Callable<T> query) throws Exception;

    void makeCrossSiteQueryThrowsException(String reason, IThrowingRunnable query) throws Exception;
}
