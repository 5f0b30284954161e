package com.elverel.api.throttling;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Aspect to handle operations that require concurrency limiting
 */
@Aspect
@Configurable
public class ConcurrencyThrottledAspect {

    /**
     * Injected by Spring because ConcurrencyThrottledAspectConfig registers this aspect instance
     * as a bean.
     */
    @Autowired
    private IAppConfig m_appConfig;

    @Autowired
    private IApiThrottlingService m_apiThrottlingService;

    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private static final ConcurrencyThrottledAspect s_instance = new ConcurrencyThrottledAspect();

    /**
     * The singleton that woven classes and ConcurrencyThrottledAspectConfig use, as the AspectJ
     * compiler would provide it.
     */
    public static ConcurrencyThrottledAspect aspectOf() {
        return s_instance;
    }

    public static boolean hasAspect() {
        return true;
    }

    @Pointcut(value = "@annotation(concurrencyThrottled)")
    private void concurrencyThrottledAnnotation(ConcurrencyThrottled concurrencyThrottled) {}

    /**
     * Check whether an operation should be permitted based on the current API metrics at the site
     *
     * @throws ThrottledApiException if the given metric's concurrency limit has been exceeded
     */
    @Around("concurrencyThrottledAnnotation(concurrencyThrottled)")
    public Object executeWithConcurrencyThrottling(ProceedingJoinPoint pjp, ConcurrencyThrottled concurrencyThrottled) throws Throwable {
        // Short circuit if throttling is not enabled
        if (!ApiThrottlingService.isThrottlingEnabled(m_appConfig)) {
            return pjp.proceed();
        }

        // Every metric in the annotation must get a lease before the method runs. An empty array
        // creates no leases and the method runs unthrottled.
        String[] metrics = concurrencyThrottled.value();

        String siteLuid = getSiteLuid();

         if (LOGGER.isDebugEnabled()) {
             LOGGER.debug("Checking concurrency throttling: {} for site {}", Arrays.toString(metrics), siteLuid);
        }

        // Without a site there is no bucket to key on, so the method runs unthrottled.
        if (siteLuid == null) {
            return pjp.proceed();
        }

        return checkThrottlingAndRun(pjp, metrics, siteLuid);
    }

    /**
     * Obtain locks for the provided throttling request and execute the pointcut method, cleaning up the locks after.
     * This will throw if the locks can't be obtained
     */
    private Object checkThrottlingAndRun(ProceedingJoinPoint pjp, String[] metrics, String siteLuid) throws Throwable {
        List<ThrottlingRequest> requests = createThrottlingRequests(metrics);
        try {
            m_apiThrottlingService.attemptStartRequests(requests, siteLuid);
            return pjp.proceed();
        }
        catch (ThrottledApiException e) {
            LOGGER.warn("{} exceeds concurrency limit for site {} metric {}", pjp.getStaticPart().getSignature().getName(), siteLuid, e.getMetric());
            throw e;
        }
        finally {
            // This runs even when attemptStartRequests throws, so leases granted for earlier
            // metrics are released. Any terminate failure is only logged.
            m_apiThrottlingService.completeRequests(requests, siteLuid);
        }
    }

    /**
     * Extracts the site for the request from the request context.
     *
     * @return The luid of the current site.
     */
    @VisibleForTesting
    protected static String getSiteLuid() {
        String siteLuid = null;
        try {
            RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
            IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) requestAttributes.getAttribute(IAuthenticatedUser.class.getName(), RequestAttributes.SCOPE_REQUEST);
            // Any failure here, such as no request bound to the thread or no authenticated user
            // attribute, leaves siteLuid null.
            siteLuid = authenticatedUser.getSiteLuid();
        } catch (Exception e) {
            LOGGER.warn("Failed to extract siteLuid from the request context", e);
        }
        return siteLuid;
    }

    /**
     * Create a set of throttling requests based on the metrics in the annotation, each with a newly generated ID
     *
     * @param metrics The metrics for which throttling requests should be made
     * @return A list of throttling requests
     */
    private List<ThrottlingRequest> createThrottlingRequests(String[] metrics) {
        List<ThrottlingRequest> requests = new ArrayList<>();
        for (String metric: metrics) {
            // A fresh ID per metric and per call keeps the leases of concurrent invocations
            // distinct.
            String requestId = UUID.randomUUID().toString();
            requests.add(new ThrottlingRequest(requestId, metric));
        }
        return requests;
    }
}
