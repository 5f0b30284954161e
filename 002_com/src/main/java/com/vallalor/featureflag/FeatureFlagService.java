/*
 * Answers flag checks with boolean lookups in the configuration source under the prefixed flag
 * name, passing a scope map along. The server, site and user variants only build that scope,
 * through ScopeHelper, and delegate to isEnabled.
 */
package com.vallalor.featureflag;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.scope.ScopeHelper;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * Reads feature flags from a configuration source: flag NAME is the key "features.NAME"; a flag
 * with no value is off.
 */
public class FeatureFlagService implements IFeatureFlagService {

    public static final String FEATURE_KEY_PREFIX = "features.";

    private final IConfigSource m_configSource;

    public FeatureFlagService(IConfigSource configSource) {
        // A null source fails here, at construction, rather than at the first flag check.
        m_configSource = Objects.requireNonNull(configSource);
    }

    @Override
    public boolean isEnabled(String flagName, Map<String, ?> scope) {
        // A null scope is passed on as an empty map. For example, isEnabled("x", null) reads
        // "features.x" with no scope attributes.
        return m_configSource.getBool(FEATURE_KEY_PREFIX + flagName,
                                      scope == null ? Collections.emptyMap() : scope, false);
    }

    @Override
    public boolean isEnabledForServer(String flagName) {
        return isEnabled(flagName, ScopeHelper.SERVER_SCOPE);
    }

    @Override
    public boolean isEnabledForSite(String flagName, String siteLuid) {
        return isEnabled(flagName, new ScopeHelper().withSiteLuid(siteLuid));
    }

    @Override
    public boolean isEnabledForUser(String flagName, String userLuid) {
        return isEnabled(flagName, new ScopeHelper().withUserLuid(userLuid));
    }
}
