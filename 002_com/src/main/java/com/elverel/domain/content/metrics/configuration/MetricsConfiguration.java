package com.elverel.domain.content.metrics.configuration;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.scope.ScopeHelper;
import com.elverel.domain.PagingParams;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.shared.SharedParameterValidator;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads metrics feature flags and server-scoped metrics settings. Each getter falls back to a
 * fixed default when its key is unset.
 */
@Component
public class MetricsConfiguration
{
    public static final String METRICS_DATA_PIPELINE_FLAG = "MetricsDataPipeline";
    public static final String METRICS_PROXY_FLAG = "MetricsProxy";
    public static final String METRICS_AUTHORING_BETA_FLAG = "MetricsAuthoringBeta";
    public static final String METRICS_EVENT_PUBLISHING_FLAG = "MetricsEventPublishing";
    public static final String PERSONAL_SPACE_FLAG = "PersonalSpace";
    public static final String METRICS_ENQUEUE_JOB_SMOOTHING_FLAG = "MetricsEnqueueJobSmoothing";

    public final static String METRICS_CONFIG_PREFIX = "metricsservices.";

    public static final String MAX_FAILED_REFRESH_ATTEMPTS =
            METRICS_CONFIG_PREFIX + "maxFailedRefreshAttempts";

    public static final String FAILURE_COUNT_TO_WARN_USER =
            METRICS_CONFIG_PREFIX + "failureCountToWarnUser";

    public static final String CHECK_INTERVAL_IN_MINUTES =
            METRICS_CONFIG_PREFIX + "checkIntervalInMinutes";

    public static final String REFRESH_PROBABILITY =
            METRICS_CONFIG_PREFIX + "refreshAfterCheckIntervalProbability";

    public static final String MAX_PAGE_SIZE = "vizportal.max_page_size";

    private final IConfigSource m_configSource;
    private final IFeatureActivationService m_featureActivationService;

    @Autowired
    public MetricsConfiguration(IConfigSource configSource, IFeatureActivationService featureActivationService) {
        m_configSource = configSource;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Asserts metrics proxy feature flag is enabled.
     */
    public void assertMetricsProxyFeatureFlagIsEnabled() {
        m_featureActivationService.assertFeatureActive(METRICS_PROXY_FLAG);
    }

    /**
     * Asserts metrics proxy feature flag is enabled, given a site id.
     */
    public void assertMetricsProxyFeatureFlagIsEnabled(int siteId) {
        assertFeatureEnabled(METRICS_PROXY_FLAG, siteId);
    }

    /**
     * Asserts metrics data pipeline feature flag is enabled, given a site id.
     */
    public void assertMetricsDataPipelineFeatureFlagIsEnabled(int siteId) {
        assertFeatureEnabled(METRICS_DATA_PIPELINE_FLAG, siteId);
    }

    /**
     * Throws an UnsupportedOperationException naming the flag when the flag is off. A siteId of 0
     * checks the flag without a site.
     */
    private void assertFeatureEnabled(String flagName, int siteId) {
        if (!isFeatureEnabled(flagName, siteId)) {
            throw new UnsupportedOperationException(String.format("Feature '%s' not supported.", flagName));
        }
    }

    /**
     * Returns if Metrics Authoring Beta feature flag is enabled, given the site id.
     */
    public boolean isMetricsAuthoringBetaEnabled(int siteId) {
        return isFeatureEnabled(METRICS_AUTHORING_BETA_FLAG, siteId);
    }

    /**
     * Returns if Metrics event publishing feature flag is enabled, given the site id.
     */
    public boolean isMetricsEventPublishingEnabled(int siteId) {
        return isFeatureEnabled(METRICS_EVENT_PUBLISHING_FLAG, siteId);
    }

    /**
     * Returns if Metrics proxy feature flag is enabled, given the site id.
     */
    public boolean isMetricsProxyFeatureFlagIsEnabled(int siteId) {
        return isFeatureEnabled(METRICS_PROXY_FLAG, siteId);
    }

    /**
     * Returns if Personal Space feature flag is enabled, given the site id.
     */
    public boolean isPersonalSpaceEnabled(int siteId) {
        return isFeatureEnabled(PERSONAL_SPACE_FLAG, siteId);
    }

    /**
     * Returns if Metrics Enqueue Job Smoothing feature flag is enabled, given the site luid.
     */
    public boolean isMetricsEnqueueJobSmoothingEnabled(UUID siteLuid) {
        // siteLuid must not be null, because toString is called on it before any lookup.
        return isMetricsEnqueueJobSmoothingEnabled(siteLuid.toString());
    }

    /**
     * Returns if Metrics Enqueue Job Smoothing feature flag is enabled, given the site luid as String.
     */
    public boolean isMetricsEnqueueJobSmoothingEnabled(String siteLuid) {
        // This flag is read from the config source at site scope, not from the feature activation
        // service that the other flags use.
        return m_configSource.getBool(METRICS_ENQUEUE_JOB_SMOOTHING_FLAG, new ScopeHelper().withSiteLuid(siteLuid));
    }

    private boolean isFeatureEnabled(String flagName, int siteId) {
        // a siteId of 0 checks the flag without a site
        return siteId == 0 ? m_featureActivationService.isFeatureActive(flagName) : m_featureActivationService.isFeatureActive(flagName, siteId);
    }

    public int getMaxFailedRefreshAttempts() {
        // Server-wide rather than per site. Defaults to 175 attempts.
        return m_configSource.getInt(MAX_FAILED_REFRESH_ATTEMPTS, ScopeHelper.SERVER_SCOPE, 175);
    }

    public int getFailureCountToWarnUser() {
        // Server-wide. Defaults to 10 failures.
        return m_configSource.getInt(FAILURE_COUNT_TO_WARN_USER, ScopeHelper.SERVER_SCOPE, 10);
    }

    public Duration getCheckInterval() {
        int intervalInMinutes = m_configSource.getInt(CHECK_INTERVAL_IN_MINUTES, ScopeHelper.SERVER_SCOPE, 60);
        // The value is in whole minutes. For example, the default 60 gives a one-hour Duration.
        return Duration.of(intervalInMinutes, ChronoUnit.MINUTES);
    }

    public void coercePagingParams(@NotNull PagingParams pagingParams) {
        // Unlike the other settings, the page size limit has no default here. The params object is
        // changed in place.
        SharedParameterValidator.setPagingParams(pagingParams, m_configSource.getInt(MAX_PAGE_SIZE));
    }

    public  int getRefreshAfterCheckIntervalProbability() {
        int refreshProbabilityInPercent = m_configSource.getInt(REFRESH_PROBABILITY, ScopeHelper.SERVER_SCOPE, 100);
        // Keeps a misconfigured percentage usable. For example, 150 becomes 100 and -5 becomes 0.
        return forceBetween(refreshProbabilityInPercent, 0, 100);
    }

    /**
     * Assumes minValue <= maxValue. For example, forceBetween(150, 0, 100) is min(max(150, 0),
     * 100) = 100.
     */
    private int forceBetween(int number, int minValue, int maxValue) {
        return Math.min(Math.max(number, minValue), maxValue);
    }
}
