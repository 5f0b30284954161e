package com.elverel.endeavour.boot;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;

/**
 * Same flag check as EndeavourHelper.isEndeavourEnabled, but it takes the config directly, so it
 * works before setAppConfig is called.
 */
public final class EndeavourUtils {

    /**
     * Check if the feature flag EndeavourJava is set for the given {@link IAppConfig} instance.
     *
     * @param app The {@link IAppConfig} instance
     *
     * @return true if the feature flag EndeavourJava is set, otherwise false (also when app is null).
     */
    public static boolean isEndeavourEnabled(IAppConfig app) {
        if (app == null) {
            return false;
        }
        return FeatureFlags.isFeatureFlagSet(app, "EndeavourJava");
    }
}
