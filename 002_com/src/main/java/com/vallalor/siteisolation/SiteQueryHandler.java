/*
 * Runs work in a site isolation state set on the current thread. Every public form leads to runIn,
 * apart from a rejected null luid; runIn sets the state, calls the work and restores the previous
 * state even on failure, so calls can nest. Runnable forms are adapted by toCallable, and the
 * non-throwing forms go through unchecked, which passes runtime exceptions on and wraps checked
 * ones in SiteQueryException.
 */
package com.vallalor.siteisolation;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sets the site isolation state of the current thread for the duration of the work and puts back
 * the previous one afterwards. A site given only by id or only by luid is completed through the
 * {@link ISiteIdConverter} when one is available.
 */
@Component
public class SiteQueryHandler implements ISingleSiteQueryHandler, ICrossSiteQueryHandler {

    private static final Logger s_logger = LoggerFactory.getLogger(SiteQueryHandler.class);

    /**
     * Optional; when it is absent, no id or luid is looked up, so the site is recorded only as
     * given.
     */
    private ISiteIdConverter m_siteIdConverter;

    public SiteQueryHandler() {
    }

    public SiteQueryHandler(ISiteIdConverter siteIdConverter) {
        m_siteIdConverter = siteIdConverter;
    }

    @Autowired(required = false)
    public void setSiteIdConverter(ISiteIdConverter siteIdConverter) {
        m_siteIdConverter = siteIdConverter;
    }

    // ---- single site

    @Override
    public <T> T makeSingleSiteQuery(int siteId, Callable<T> query) {
        return unchecked(() -> makeSingleSiteQueryThrowsException(siteId, query));
    }

    @Override
    public void makeSingleSiteQuery(int siteId, Runnable query) {
        makeSingleSiteQuery(siteId, toCallable(query));
    }

    @Override
    public <T> T makeSingleSiteQuery(int siteId, String siteLuid, Callable<T> query) {
        return unchecked(() -> makeSingleSiteQueryThrowsException(siteId, siteLuid, query));
    }

    @Override
    public void makeSingleSiteQuery(int siteId, String siteLuid, Runnable query) {
        makeSingleSiteQuery(siteId, siteLuid, toCallable(query));
    }

    @Override
    public <T> T makeSingleSiteQuery(String siteLuid, Callable<T> query) {
        return unchecked(() -> makeSingleSiteQueryThrowsException(siteLuid, query));
    }

    @Override
    public void makeSingleSiteQuery(String siteLuid, Runnable query) {
        makeSingleSiteQuery(siteLuid, toCallable(query));
    }

    @Override
    public <T> T makeSingleSiteQueryThrowsException(int siteId, Callable<T> query) throws Exception {
        // With a converter that knows the id, the luid is filled in; otherwise the state holds the
        // id with a null luid.
        String siteLuid = m_siteIdConverter == null ? null
            : m_siteIdConverter.convertSiteIdToSiteLuid(siteId).orElse(null);
        return runIn(SiteContextHolder.singleSite(siteId, siteLuid), query);
    }

    @Override
    public void makeSingleSiteQueryThrowsException(int siteId, IThrowingRunnable query) throws Exception {
        makeSingleSiteQueryThrowsException(siteId, toCallable(query));
    }

    @Override
    public <T> T makeSingleSiteQueryThrowsException(int siteId, String siteLuid, Callable<T> query) throws Exception {
        // Both values are recorded as given, with no lookup and no check that they name the same
        // site.
        return runIn(SiteContextHolder.singleSite(siteId, siteLuid), query);
    }

    @Override
    public void makeSingleSiteQueryThrowsException(int siteId, String siteLuid, IThrowingRunnable query)
        throws Exception {
        makeSingleSiteQueryThrowsException(siteId, siteLuid, toCallable(query));
    }

    @Override
    public <T> T makeSingleSiteQueryThrowsException(String siteLuid, Callable<T> query) throws Exception {
        // Rejected before any state is set; from the non-throwing form this
        // IllegalArgumentException passes through unchecked as it is.
        if (siteLuid == null) {
            throw new IllegalArgumentException("A single site query needs a site luid");
        }
        // Without a converter, or when the luid is unknown, the site id stays null, and
        // SiteIsolatedJpaTransactionManager then sets no site setting for transactions begun in
        // this work.
        Integer siteId = m_siteIdConverter == null ? null
            : m_siteIdConverter.convertSiteLuidToSiteId(siteLuid).orElse(null);
        return runIn(SiteContextHolder.singleSite(siteId, siteLuid), query);
    }

    @Override
    public void makeSingleSiteQueryThrowsException(String siteLuid, IThrowingRunnable query) throws Exception {
        makeSingleSiteQueryThrowsException(siteLuid, toCallable(query));
    }

    // ---- cross site

    @Override
    public <T> T makeCrossSiteQuery(String reason, Callable<T> query) {
        return unchecked(() -> makeCrossSiteQueryThrowsException(reason, query));
    }

    @Override
    public void makeCrossSiteQuery(String reason, Runnable query) {
        makeCrossSiteQuery(reason, toCallable(query));
    }

    @Override
    public <T> T makeCrossSiteQueryThrowsException(String reason, Callable<T> query) throws Exception {
        s_logger.debug("Cross-site query: {}", reason);
        // crossSite stores a null reason as an empty string, so the state still counts as
        // cross-site.
        return runIn(SiteContextHolder.crossSite(reason), query);
    }

    @Override
    public void makeCrossSiteQueryThrowsException(String reason, IThrowingRunnable query) throws Exception {
        makeCrossSiteQueryThrowsException(reason, toCallable(query));
    }

    // ---- helpers

    private static <T> T runIn(SiteContextHolder.State state, Callable<T> query) throws Exception {
        // For example, a cross-site call made inside work for site 5 runs cross-site and then
        // returns the thread to site 5.
        SiteContextHolder.State previous = SiteContextHolder.set(state);
        try {
            return query.call();
        } finally {
            // Restoring, not clearing, is what keeps the state of an enclosing call; when none was
            // set, set(null) removes the thread's value.
            SiteContextHolder.set(previous);
        }
    }

    private static <T> T unchecked(Callable<T> call) {
        try {
            return call.call();
        } catch (RuntimeException e) {
            // Rethrown unchanged so that runtime failures of the work keep their type.
            throw e;
        } catch (Exception e) {
            // Only checked exceptions reach here, and they are wrapped with the original as the
            // cause.
            throw new SiteQueryException(e);
        }
    }

    /**
     * Returns null so that work without a result can share the Callable path.
     */
    private static Callable<Void> toCallable(Runnable runnable) {
        return () -> {
            runnable.run();
            return null;
        };
    }

    private static Callable<Void> toCallable(IThrowingRunnable runnable) {
        return () -> {
            runnable.run();
            return null;
        };
    }

    /** A checked exception thrown by work run through a non-throwing form. */
    public static class SiteQueryException extends RuntimeException {
        public SiteQueryException(Throwable cause) {
            super(cause);
        }
    }
}
