package com.elverel.domain.launchdarkly;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * No-op version of LaunchDarklyService to load when the Launch Darkly flag for the pod is currently off
 * This class should not be used directly, try to use {@link ILaunchDarklyService} when possible
 */
@Service
public class NoOpLaunchDarklyService implements ILaunchDarklyService {

    protected Logger m_logger = LoggerFactory.getLogger(this.getClass());
    private final Map<String, Boolean> m_emptyFeatureMap;
    
    public NoOpLaunchDarklyService() {
        m_emptyFeatureMap = new ImmutableMap.Builder<String, Boolean>().build();
        m_logger.info("NoOpLaunchDarklyService initialized.");
    }
    
    /**
     * {@inheritDoc}
     * This NoOp version will return an empty map rather than FeatureFlag values - LaunchDarklyClient is not available for this service.
     */
    @Override
    public Map<String, Boolean> getFeatureFlags(final String userLuid, final String siteLuid) {
        // The same immutable empty instance is returned on every call, so callers must not modify
        // it.
        return m_emptyFeatureMap;
    }

    @Override
    public boolean isEnabledForSite(String featureFlagName, String siteLuid) {
        // This always returns false whatever the arguments, matching LaunchDarklyService when it
        // has no client.
        return false;
    }

    @Override
    public boolean isEnabledForSite(String featureFlagName, String siteLuid, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean isEnabledForUser(String featureFlagName, String userLuid, String siteLuid) {
        return false;
    }
    
    @Override
    public boolean isEnabledForUser(String featureFlagName, String userLuid, String siteLuid, boolean defaultValue) {
        return defaultValue;
    }
    
    @Override
    public boolean isKnown(String featureFlagName) {
        // No flag is ever known here, because this class has no flag data source.
        return false;
    }
    
}
