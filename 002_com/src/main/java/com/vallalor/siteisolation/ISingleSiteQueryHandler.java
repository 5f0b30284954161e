package com.vallalor.siteisolation;

import java.util.concurrent.Callable;

/**
 * Runs work isolated to one site: the queries it makes see only that site's rows. The site is given
 * by its id, its luid, or both. The non-throwing forms rethrow a checked exception of the work
 * wrapped in an unchecked one.
 */
public interface ISingleSiteQueryHandler {

    <T> T makeSingleSiteQuery(int siteId, Callable<T> query);

    void makeSingleSiteQuery(int siteId, Runnable query);

    <T> T makeSingleSiteQuery(int siteId, String siteLuid, Callable<T> query);

    void makeSingleSiteQuery(int siteId, String siteLuid, Runnable query);

    <T> T makeSingleSiteQuery(String siteLuid, Callable<T> query);

    void makeSingleSiteQuery(String siteLuid, Runnable query);

    <T> T makeSingleSiteQueryThrowsException(int siteId, Callable<T> query) throws Exception;

    void makeSingleSiteQueryThrowsException(int siteId, IThrowingRunnable query) throws Exception;

    <T> T makeSingleSiteQueryThrowsException(int siteId, String siteLuid, Callable<T> query) throws Exception;

    void makeSingleSiteQueryThrowsException(int siteId, String siteLuid, IThrowingRunnable query) throws Exception;

    <T> T makeSingleSiteQueryThrowsException(String siteLuid, Callable<T> query) throws Exception;

    void makeSingleSiteQueryThrowsException(String siteLuid, IThrowingRunnable query) throws Exception;
}
