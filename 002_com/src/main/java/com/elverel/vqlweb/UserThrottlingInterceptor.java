package com.elverel.vqlweb;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.util.State;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.tokenbucket.ITokenBucket;
import com.elverel.tokenbucket.ITokenBucketFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Interceptor for user throttling. Any handler method annotated with <code>UserThrottled</code>
 * will be checked based on the buckets listed in the annotation.
 */
@Component
public class UserThrottlingInterceptor implements HandlerInterceptor {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final IOnlineFeatureService m_featureService;
    private final ISiteService m_siteService;
    private final ITokenBucketFactory m_bucketFactory;
    /**
     * Emails exempt from throttling, compared exactly against the user's email.
     */
    private final List<String> m_whitelist;

    @Autowired
    public UserThrottlingInterceptor(ITokenBucketFactory bucketFactory,
                                     IAppConfig appConfig,
                                     IOnlineFeatureService featureService,
                                     ISiteService siteService) {
        m_bucketFactory = bucketFactory;
        m_featureService = featureService;
        m_siteService = siteService;
        // Without an app config the whitelist is empty, so every user is throttled once the
        // feature flag is on.
        if (appConfig != null) {
            m_whitelist = appConfig.getPropertyAsList("vizqlserver.bootstrap.throttling.whitelist", String.class);
        } else {
            m_whitelist = Collections.emptyList();
        }
    }

    /**
     * Request interceptor that allows us to inspect spring requests/responses. Here we are checking
     * whether a particular handler is annotated <code>UserThrottled</code> and if so, then consume
     * a token bucket.
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {

        // Only check handler methods, not resource handlers
        if (!(handler instanceof HandlerMethod)) {
            // Static resources and other non-method handlers are never throttled.
            return true;
        }
        HandlerMethod method = (HandlerMethod)handler;

        // Skip methods that aren't marked with throttling bucket names
        UserThrottled throttle = method.getMethod().getAnnotation(UserThrottled.class);
        if (throttle == null) {
            return true;
        }
        // Looked up by the interface's class name. It may be null here, and throttleForUser then
        // throws instead of letting the request through.
        IAuthenticatedUser user = (IAuthenticatedUser)request.getAttribute(IAuthenticatedUser.class.getName());
        String[] bucketSpecs = throttle.value(); // bucket names from the method annotation that need to be tested

        return throttleForUser(user, bucketSpecs);
    }

    /**
     * Deal with throttling this particular user over the passed buckets. This throws
     * if throttled and returns true otherwise.
     */
    protected boolean throttleForUser(IAuthenticatedUser user, String[] bucketSpecs) throws ThrottledApiException {

        // An annotated handler reached without a user fails the request rather than skipping the
        // bucket checks.
        if (user == null) {
            throw new TableauRuntimeException(
                "Throttled method called without an authenticated user",
                new ServerStatusInfo(
                    new TableauErrorCode(-1571412334),
                    TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN));
        }
        int userId = user.getUserId();

        ISite site = m_siteService.getSite(user);
        // The flag is resolved per user and site and defaults to false, so throttling stays off
        // unless the treatment turns it on.
        if (!m_featureService.getTreatmentBooleanWithDefault("vizqlserver.bootstrapThrottling.enable", user.getUser().getLuid(), site.getLuid(), false)) {
            return true;
        }

        // A whitelisted user skips every bucket, so no tokens are consumed for them.
        if (m_whitelist.contains(user.getEmail())) {
            m_logger.debug("Skipping throttling for whitelisted user {}", user.getEmail());
            return true;
        }

        // The guard avoids building the array string when debug logging is off.
        if (m_logger.isDebugEnabled()) {
            String bucketSpecsString = Arrays.toString(bucketSpecs);
            m_logger.debug("Checking throttling: {}  for user {}", bucketSpecsString, userId);
        }

        // try to consume a token from each of the specified buckets. If we find one with
        // zero we need to throttle.
        for (String bucketSpec : bucketSpecs) {
            // Buckets are keyed by name and user id, so each user has a separate count per name.
            // They are checked in annotation order. Tokens already taken from earlier buckets stay
            // consumed when a later bucket throttles.
            ITokenBucket bucket = m_bucketFactory.bucket(bucketSpec, userId);
            if (!bucket.consumeOneTokenIfAvailable()) {
                // a throttle happened, reject the request
                m_logger.info("Throttled: {} user id:{} user name:{} wg-session: {} site: {} request id: {}",
                    bucketSpec,
                    user.getUserId(),
                    user.getName(),
                    user.getSessionId(),
                    user.getSiteId(),
                    State.getRequestId());
                // The retry hint is the time until this bucket refills one token.
                throw ThrottledApiException.forMetricAndRetry(bucketSpec, bucket.getTimeToRefill(1L));
            }
        }

        // Reached only when every bucket gave a token. An empty bucket list always passes.
        return true;
    }
}
