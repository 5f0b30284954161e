package com.elverel.features.client;

import com.elverel.features.client.cache.LaunchControlCache;
import com.elverel.features.client.cache.UserTreatmentFetcher;

import java.util.Map;

import net.jodah.failsafe.CircuitBreaker;
import net.jodah.failsafe.RetryPolicy;

/**
 * Wrapper class for the client API for feature service clients. Usage should be limited to the
 * {@link FeatureServiceFactory} as a static instance of the client needs to be maintained.
 *
 */
class FeatureServiceClient implements IFeatureService
{
    /**
     * Site contexts pass this empty user luid, so their Launch Darkly key is ":" followed by the
     * site luid, e.g. ":s1".
     */
    private static final String ANY_USER_CONTEXT = "";
    private final String        m_universe;
    private final LaunchControlCache m_launchControlCache;
    private String m_pod;
    /**
     * This same map is handed to every context this client creates. Each context reads it when it
     * builds a Launch Darkly user.
     */
    private Map<String, String> m_customParameters;
    private final LDClientWrapper m_ldClient;

    /**
     * Creates a client backed by a launch control cache.
     *
     * @param httpClientWrapper
     *            An {@link HttpClientWrapper}.
     * @param circuitBreaker
     *            A {@link CircuitBreaker} (a.k.a Failsafe) for resiliency.
     * @param retryPolicy
     *            A {@link RetryPolicy} (a.k.a Failsafe) for resiliency.
     * @param ldClient
     *            The launch darkly client.
     * @param launchControlServiceHost
     *            The host URI of the feature service.
     * @param universe
     *            The universe currently being served from.
     * @param pod
     *            The Saas pod that we are a part of
     * @param customParameters
     *            Additional custom attributes passed to launch darkly.
     * @param maxCacheSize
     *            The max size of the cache.
     * @param expireAfterMS
     *            The number of MS items remain in cache.
     */
    public FeatureServiceClient(final HttpClientWrapper httpClientWrapper,
                                final CircuitBreaker circuitBreaker,
                                final RetryPolicy retryPolicy,
                                final LDClientWrapper ldClient,
                                final String launchControlServiceHost,
                                final String universe,
                                final String pod,
                                final Map<String, String> customParameters,
                                final int maxCacheSize,
                                final int expireAfterMS)
    {
        // The fetcher and the cache both receive the same universe, so their lookups stay within
        // that universe.
        this(new LaunchControlCache(
            new UserTreatmentFetcher(
                httpClientWrapper, circuitBreaker, retryPolicy, launchControlServiceHost, universe),
                universe, maxCacheSize, expireAfterMS), ldClient, universe, pod, customParameters);
    }

    /**
     * Either the cache or the Launch Darkly client may be null. The two is...Enabled methods
     * report which one is present. FeatureServiceFactory.Builder.build always passes a null cache
     * here.
     */
    protected FeatureServiceClient(final LaunchControlCache launchControlCache,
                                   final LDClientWrapper ldClient,
                                   final String universe,
                                   final String pod,
                                   final Map<String, String> customParameters)
    {
        m_launchControlCache = launchControlCache;
        m_universe = universe;
        m_ldClient = ldClient;
        m_pod = pod;
        m_customParameters = customParameters;
    }

    @Override
    public FeatureServiceContext getUserContext(final String userLuid, final String siteLuid)
    {
        // This builds a new context on each call and only assigns fields. Treatments are fetched
        // later, when the context is first queried.
        FeatureServiceContext context = new FeatureServiceContext(
            m_ldClient,
            userLuid,
            siteLuid,
            m_universe,
            m_pod,
            m_customParameters,
            m_launchControlCache
        );
        return context;
    }

    @Override
    public FeatureServiceContext getSiteContext(final String siteLuid)
    {
        FeatureServiceContext context = new FeatureServiceContext(
            m_ldClient,
            ANY_USER_CONTEXT,
            siteLuid,
            m_universe,
            m_pod,
            m_customParameters,
            m_launchControlCache
        );
        return context;
    }

    /**
     * Returns if the feature service client is using the launch control cache.
     *
     * @return true if it is.
     */
    @Override
    public boolean isLaunchControlEnabled()
    {
        // This is true only when a cache was supplied. Clients built through the factory always
        // return false here.
        if (null != m_launchControlCache)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns if feature service client is talking to launch darkly.
     *
     * @return true if it is.
     */
    @Override
    public boolean isLaunchDarklyEnabled()
    {
        if (null != m_ldClient)
        {
            return true;
        }
        return false;
    }
}
