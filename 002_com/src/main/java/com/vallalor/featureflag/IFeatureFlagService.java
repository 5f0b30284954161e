package com.vallalor.featureflag;

import java.util.Map;

/**
 * Tells whether a feature flag is on, server-wide or for a site, a user or any scope.
 */
public interface IFeatureFlagService {

    /**
     * @param scope the scope attributes, see {@link com.vallalor.config.scope.ScopeHelper}; null for
     *              the server scope
     */
    boolean isEnabled(String flagName, Map<String, ?> scope);

    boolean isEnabledForServer(String flagName);

    boolean isEnabledForSite(String flagName, String siteLuid);

    boolean isEnabledForUser(String flagName, String userLuid);
}
