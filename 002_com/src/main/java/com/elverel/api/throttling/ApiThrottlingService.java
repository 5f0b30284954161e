package com.elverel.api.throttling;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v2.client.Allegro;
import com.elverel.allegro.api.v2.client.AllegroRequestFuture;
import com.elverel.allegro.api.v2.client.AuthMethodName;
import com.elverel.allegro.api.v2.client.ILeaseService;
import com.elverel.allegro.api.v2.client.Leases;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApiThrottlingService implements IApiThrottlingService {
    private static final String EVENT_NAME = "ApiConcurrencyThrottled";
    protected static final String SAAS_CONFIG_ENABLED = "saas.enabled";
    protected static final String THROTTLING_CONFIG_ENABLED = "vizportal.rest_api.concurrency_limit.enabled";

    /**
     * Lease lifetime. A lease that is never terminated still frees its slot after 30 minutes,
     * which is why a failed terminate in completeRequests is only logged.
     */
    private static final int LEASE_TIMEOUT_MINUTES = 30; // The amount of time before a lock will automatically expire and be unlocked if it has not finished

    private final IAppConfig m_app;

    private ILeaseService m_leaseService = null;

    private static Logger s_logger = LoggerFactory.getLogger(ApiThrottlingService.class);

    @Autowired
    public ApiThrottlingService(IAppConfig app) {
        m_app = app;
        // The lease service is created only when both flags are on. Otherwise it stays null and
        // both public methods return without doing anything.
        if (isThrottlingEnabled(m_app)) {
            m_leaseService = Allegro.getSecureLeaseService(
                    m_app.getString("allegro.namespace"),
                    m_app.getString("allegro.server_url"),
                    m_app.getInt("allegro.server_port"),
                    m_app.getString("allegro.api_key"),
                    AuthMethodName.API_KEY);
        }

    }

    /**
     * Attempt to acquire a lease for each provided throttling request for the given site.
     * After all of the leases are acquired, then the method will return.  If any leases couldn't be acquired, the method will throw.
     *
     * This is currently implemented via Allegro.
     *
     * @param throttlingRequests The list of throttling requests for which leases should be acquired
     * @param siteLuid The site for which leases should be made
     * @throws ThrottledApiException If any lease couldn't be acquired
     */
    @Override
    public void attemptStartRequests(List<ThrottlingRequest> throttlingRequests, String siteLuid) {
        if (m_leaseService == null)
            return;

        // Leases are taken one metric at a time, in list order. On throttling the loop throws and
        // leaves the leases already granted in place, so the caller must still pass the full list
        // to completeRequests to release them.
        for (ThrottlingRequest request : throttlingRequests) {
            String requestId = request.getRequestId();
            String policyName = request.getMetric();

            TokenBucketId bucketId = getTokenBucketId(policyName, siteLuid);
            Leases leases = new Leases(bucketId);
            // One token per request, keyed by the request ID so that completeRequests can
            // terminate exactly this lease.
            leases.addLease(requestId, 1, Duration.ofMinutes(LEASE_TIMEOUT_MINUTES));

            AllegroRequestFuture<CompletedLeases> response;
            CompletedLeases result;
            int returnedLeases = 0;

            try {
                response = m_leaseService.lease(leases);
                result = response.get();
                returnedLeases = result.getLeases().size();
            } catch (Exception e) {
                // API Concurrency limiting on the API is an optimization.
                // If there's a problem for whatever reason, however simply ignore those issues and keep going as normal.
                s_logger.error("Encountered exception while checking concurrency limits; allowing request. " + e.getMessage());
                // This returns from the whole method, so requests later in the list get no lease
                // and the work is allowed to run.
                return;
            }

            // Anything other than exactly one granted lease counts as over the limit.
            if (returnedLeases != 1) {
                onThrottled(policyName, siteLuid);
                // Callers are told to retry after 5 seconds.
                throw ThrottledApiException.forMetricAndRetry(policyName, Duration.ofSeconds(5));
            }
        }
    }

    /**
     * Clean up the associated leases for each provided throttling request.  This should be called after the associated work
     * has completed even if the actual lease wasn't acquired.
     *
     * This is currently implemented via Allegro.
     *
     * @param throttlingRequests The list of throttling requests whose leases should be released
     * @param siteLuid The site for which leases were made
     */
    @Override
    public void completeRequests(List<ThrottlingRequest> throttlingRequests, String siteLuid) {
        if (m_leaseService == null)
            return;

        for (ThrottlingRequest request : throttlingRequests) {
            TokenBucketId bucketId = getTokenBucketId(request.getMetric(), siteLuid);
            try {
                m_leaseService.terminate(bucketId, request.getRequestId());
            } catch (Exception e) {
                // tokens will expire in 30 minutes anyway, so this is non-critical and can simply be logged
                s_logger.error("Unable to terminate concurrency limit lease: " + e.getMessage());
            }
        }
    }

    private void onThrottled(String policyName, String siteLuid) {
        s_logger.info("Cannot process request for policy {} since the site {} currently exceeds its concurrency limits", policyName, siteLuid);

        HashMap<String, Object> attributes =  new HashMap<>();
        attributes.put("policy", policyName);
        attributes.put("siteLuid", siteLuid);
        Monitoring.addEvent(EVENT_NAME, attributes);
    }

    /**
     * Get the fully instantiated TokenBucketId for a given policy+site pair.
     *
     * @param policyName The policy for this token bucket
     * @param siteLuid The site for this token bucket
     * @return A created TokenBucketId
     */
    @VisibleForTesting
    protected static TokenBucketId getTokenBucketId(String policyName, String siteLuid) {

        // There is one bucket per policy and site. The "siteLuid" literal is the dimension name
        // and the site ID is its value, so the same policy on two sites uses two separate buckets.
        return new TokenBucketId(policyName, "siteLuid", siteLuid);
    }

    /**
     * Check whether application-wide API throttling is enabled.
     *
     * @param appConfig The application configuration
     * @return true if the feature is turned on, false if not.
     */
    protected static boolean isThrottlingEnabled(IAppConfig appConfig) {
        // Throttling needs a non-null config with both the SaaS flag and the throttling flag true.
        // A null config means throttling is off.
        return appConfig != null &&  appConfig.getBool(SAAS_CONFIG_ENABLED)
                && appConfig.getBool(THROTTLING_CONFIG_ENABLED);
    }
}
