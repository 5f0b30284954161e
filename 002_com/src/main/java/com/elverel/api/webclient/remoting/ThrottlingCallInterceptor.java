/*
 * Enforces per-site rate limits before a throttled method runs. For each configured metric it
 * takes one token from the bucket for that metric and the caller's site. When a bucket is empty it
 * throws ThrottledApiException with the time until one token refills. Calls with no user, or from
 * a system admin, pass without taking tokens.
 */
package com.elverel.api.webclient.remoting;

import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.tokenbucket.ITokenBucket;
import com.elverel.tokenbucket.ITokenBucketFactory;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ThrottlingCallInterceptor implements ICallInterceptor {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ITokenBucketFactory m_bucketFactory;
    private final String[] m_metrics;

    ThrottlingCallInterceptor(ITokenBucketFactory bucketFactory, String[] metrics) {
        m_bucketFactory = bucketFactory;
        m_metrics = metrics;
    }

    @Override
    public void beforeInvoke(HttpCallContext context, Object target, Method method) {
        IAuthenticatedUser user = context.getUser();
        // Without an authenticated user there is no site to key buckets by, so the call passes
        // with only a warning.
        if (user == null) {
            m_logger.warn("Throttled method {} called without an authenticated user", method);
            return;
        }

        if (user.isSystemAdmin()) {
            return; // throttling does not apply to server admins
        }

        int siteId = user.getSiteId();
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("Checking throttling: {}  for site {}", Arrays.toString(m_metrics), siteId);
        }

        // Metrics are checked in array order, and the first empty bucket stops the call; an empty
        // metric list throttles nothing.
        for (String metric : m_metrics) {
            ITokenBucket bucket = m_bucketFactory.bucket(metric, siteId);
            if (!bucket.consumeOneTokenIfAvailable()) {
                throw ThrottledApiException.forMetricAndRetry(metric, bucket.getTimeToRefill(1L));
            }
        }
    }
}
