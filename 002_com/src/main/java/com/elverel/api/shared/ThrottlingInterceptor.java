package com.elverel.api.shared;

import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.tokenbucket.ITokenBucket;
import com.elverel.tokenbucket.ITokenBucketFactory;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * This class implements Spring HandlerInterceptor to intercept all the requests before they
 *  hit the controller endpoint and around them with rate-limiting. If the rate limit is reached,
 *  the request is aborted and an exception is thrown.
 *
 */
@Component
public class ThrottlingInterceptor extends HandlerInterceptorAdapter {

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ITokenBucketFactory m_bucketFactory;

    @Autowired
    public ThrottlingInterceptor(ITokenBucketFactory bucketFactory) {
        m_bucketFactory = bucketFactory;
    }

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response,
                             Object handler) {

        // Non-method handlers are never throttled.
        if (!(handler instanceof HandlerMethod)) {
           return true;
        }

        HandlerMethod handlerMethod = (HandlerMethod) handler;
        // Throttling annotation
        Throttled throttled = handlerMethod.getMethod().getAnnotation(Throttled.class);
        // Only an annotation on the handler method itself counts.
        if (throttled == null) {
            // unthrottled, nothing to do
            return true;
        }

        // Get user and site ID
        IAuthenticatedUser user = (IAuthenticatedUser) request.getAttribute(IAuthenticatedUser.class.getName());
        // A throttled method reached without a user is let through with a warning instead of being
        // rejected.
        if (user == null) {
            m_logger.warn("Throttled method {}  called without an authenticated user", handlerMethod.getMethod());
            return true;
        }
        // System admins bypass every bucket.
        if (user.isSystemAdmin()) {
            // system admins can't be throttled
            return true;
        }

        String[] metrics = throttled.value();
        // Buckets are keyed by metric and site, so all users of one site share each budget.
        int siteId = user.getSiteId();
        // The guard skips Arrays.toString when debug logging is off.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("Checking throttling: {}  for site {}", Arrays.toString(metrics), siteId);
        }

        // Metrics are consumed in order. When a later one is exhausted, tokens already taken from
        // earlier buckets are not returned. The retry hint is the failing bucket's time to refill
        // one token.
        for (String metric : metrics) {
            ITokenBucket bucket = m_bucketFactory.bucket(metric, siteId);
            if (!bucket.consumeOneTokenIfAvailable()) {
                throw ThrottledApiException.forMetricAndRetry(metric, bucket.getTimeToRefill(1L));
            }
        }

        return true;
    }
}
