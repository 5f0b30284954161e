/*
 * Wraps a Launch Darkly client behind ILaunchDarklyService. After construction,
 * initLaunchDarklyClient reads the SDK key and pod name from app config, builds the factory and
 * stores its client. If the key is absent the client stays null, and each public method then
 * returns its fallback: the empty map, the caller's default, or false. getFeatureFlags fetches
 * every flag for a user/site context, times the lookup, keeps the values that convert to boolean
 * and logs them. The isEnabled methods ask a site or user context for a single flag.
 */
package com.elverel.domain.launchdarkly;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.features.client.ILaunchDarklyClient;
import com.elverel.features.client.LDClientWrapper;
import com.elverel.features.client.LaunchDarklyContext;
import com.elverel.features.client.LaunchDarklyFactory;
import com.elverel.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Facade for talking to Launch Darkly and retrieving feature flag data
 */
@Service
@Primary
@ConditionalOnAppConfiguration(key = "saas.launchdarkly.enabled")
public class LaunchDarklyService implements ILaunchDarklyService {

    /** The time threshold for logging the lookup time with Launch Darkly. */
    private static final long LOOKUP_TIME_LOGGING_THRESHOLD_MILLISECONDS = 50000;
    
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Config source read by tryGetAppConfigValue and also handed to LDClientWrapper when the
     * client is built.
     */
    private final IAppConfig m_app;
    private final Map<String, Boolean> m_emptyFeatureMap;
    
    /** The launch darkly client for this service. */
    private ILaunchDarklyClient m_ldClient;
    
    /** 
     * Constructor. 
     **/
    @Autowired
    public LaunchDarklyService(IAppConfig app) {
        m_app = app;
        // One immutable empty map shared by every client-less call; callers cannot add to it,
        // since ImmutableMap rejects puts with UnsupportedOperationException.
        m_emptyFeatureMap = new ImmutableMap.Builder<String, Boolean>().build();
        m_logger.info("LaunchDarklyService created.");
    }
    
    /**
     * Runs after constructor injection; until it finishes m_ldClient is null, so every method
     * returns its fallback.
     */
    @PostConstruct
    public void initLaunchDarklyClient() {
        
        // A missing key comes back as "" rather than an exception, so this single isEmpty check
        // covers both an absent and an empty key.
        String ldSdkKey = tryGetAppConfigValue("saas.launchdarkly.sdkkey");
        if (StringUtils.isEmpty(ldSdkKey)) {
            m_logger.info("Launch Darkly SDK key was not found - feature flags won't be retrieved for Launch Darkly.");
            m_ldClient = null;
            return;
        }
        
        // If both pod keys are missing, the pod passed to the builder is "".
        String podName = tryGetAppConfigValue("launchdarkly.pod.name");
        // if LaunchDarkly pod name isn't available, fall back to the general pod name
        podName = podName.isEmpty() ? tryGetAppConfigValue("pod.name") : podName;
        
        // The built value is discarded and the client is read afterwards through the static
        // LaunchDarklyFactory.getClient, so this call has to run first.
        LaunchDarklyFactory.newBuilder()
                .withLDClient(new LDClientWrapper(m_app))
                .withPod(podName)
                .build();
        
        m_ldClient = LaunchDarklyFactory.getClient();
    }
    
    @Override
    @Instrumented("service.launchdarkly.getFeatureFlags")
    public Map<String, Boolean> getFeatureFlags(final String userLuid, final String siteLuid) {
        // With no client the shared immutable map is returned; with a client each call returns a
        // new mutable HashMap.
        if (m_ldClient == null) {
            return m_emptyFeatureMap;
        }
        
        Map<String, JsonElement> allFlags = fetchAllFeatureFlagsFromLaunchDarkly(userLuid, siteLuid);
        Map<String, Boolean> booleanFeatureFlags = convertFlagMapToBooleanValues(allFlags);
        
        // Logs at info on every call, one key=value pair per converted flag.
        logFeatureFlagOverrides(userLuid, booleanFeatureFlags);
        
        return booleanFeatureFlags;
    }
    
    @Override
    public boolean isEnabledForSite(final String featureFlagName, final String siteLuid) {
        return isEnabledForSite(featureFlagName, siteLuid, false);
    }
    
    @Override
    public boolean isEnabledForSite(final String featureFlagName, final String siteLuid, final boolean defaultValue) {
        if (m_ldClient == null) {
            return defaultValue;
        }
        
        // The default goes to the client as well, so the caller's value is also the fallback when
        // the lookup itself fails softly.
        return m_ldClient.getSiteContext(siteLuid).getTreatmentBooleanWithDefault(featureFlagName, defaultValue);
    }
    
    @Override
    public boolean isEnabledForUser(final String featureFlagName, final String userLuid, final String siteLuid) {
        return isEnabledForUser(featureFlagName, userLuid, siteLuid, false);
    }
    
    @Override
    public boolean isEnabledForUser(final String featureFlagName, final String userLuid, final String siteLuid, final boolean defaultValue) {
        if (m_ldClient == null) {
            return defaultValue;
        }
        
        return m_ldClient.getUserContext(userLuid, siteLuid).getTreatmentBooleanWithDefault(featureFlagName, defaultValue);
    }
    
    @Override
    public boolean isKnown(final String featureFlagName) {
        if (m_ldClient == null) {
            return false;
        }
        
        // Passes a null user and site, and pulls the full flag set on every call just to test for
        // a single key.
        return fetchAllFeatureFlagsFromLaunchDarkly(null, null).containsKey(featureFlagName);
    }
    
    /** Retrieves the mapping of all the feature flag names/JsonElements for a specific user. */
    private Map<String, JsonElement> fetchAllFeatureFlagsFromLaunchDarkly(String userLuid, String siteLuid) {
        // The timer spans both context creation and getAllFlags.
        Stopwatch lookupTimer = Stopwatch.createStarted();
        LaunchDarklyContext ctx = m_ldClient.getUserContext(userLuid, siteLuid);
        Map<String, JsonElement> allFlags = ctx.getAllFlags();
        lookupTimer.stop();
        // The threshold is 50000 ms (50 seconds); a lookup taking 50001 ms logs a warning, while
        // one taking exactly 50000 ms does not.
        if (lookupTimer.elapsed().toMillis() > LOOKUP_TIME_LOGGING_THRESHOLD_MILLISECONDS) {
            m_logger.warn("Lookup with Launch Darkly took too long to complete. Total time: " + lookupTimer.elapsed(TimeUnit.MILLISECONDS) + "ms");
        }
        return allFlags;
    }
        
    /** Attempts to convert all feature flag JsonElement values to boolean. */
    private Map<String, Boolean> convertFlagMapToBooleanValues(Map<String, JsonElement> flags) {
        Map<String, Boolean> booleanFeatureFlags =  new HashMap<String, Boolean>();
        // A null map yields an empty mutable map instead of failing.
        if (flags == null) {
            return booleanFeatureFlags;
        }
        
        for (Map.Entry<String, JsonElement> flagEntry: flags.entrySet()) {
            if (flagEntry == null) {
                continue;
            }
            String flagKey = flagEntry.getKey();
            JsonElement valueJsonElement = flagEntry.getValue();
            
            // Entries with empty keys are dropped, as are values that are JSON null, arrays or
            // objects.
            if (!StringUtils.isEmpty(flagKey) && canParseJsonElementToBoolean(valueJsonElement)) {
                Boolean flagValue = parseJsonElementToBoolean(valueJsonElement);
                booleanFeatureFlags.put(flagKey, flagValue);
            }
        }               
        return booleanFeatureFlags;
    }
    
    /** Helper method to determine if a JsonElement can be parsed to a boolean. */
    private boolean canParseJsonElementToBoolean(JsonElement je) {
        if (je != null && !je.isJsonNull() && je.isJsonPrimitive()) {
            JsonPrimitive jp = je.getAsJsonPrimitive();
            // Strings pass this check even when their text is not a boolean; they are then parsed
            // by getAsBoolean.
            if (jp.isBoolean() || jp.isString() || jp.isNumber()) {
                return true;
            }
        }
        return false;
    }

    /** Helper method to convert a JsonElement to a boolean. */
    private Boolean parseJsonElementToBoolean(JsonElement je) {
        // Only reachable with a convertible value when called from convertFlagMapToBooleanValues;
        // the guard matters for other callers.
        if (!canParseJsonElementToBoolean(je)) {
            return false;
        }
        
        JsonPrimitive jp = je.getAsJsonPrimitive();
        // Any non-zero number is true, so 2 and -1 give true and 0.0 gives false. Gson's
        // getAsBoolean on a string is true only for "true" ignoring case, so "yes" gives false.
        if (jp.isNumber()) {
            return jp.getAsNumber().doubleValue() != 0;
        } else {
            return jp.getAsBoolean();
        }
    }

    private void logFeatureFlagOverrides(final String userLuid, Map<String, Boolean> overrides) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("activity=launch-darkly-feature-flag-overrides ");
        logMessage.append("user=").append(userLuid).append(" ");
        // A null map counts as zero overrides and skips the loop.
        int numberOfOverrides =  overrides != null ? overrides.size() : 0;
        logMessage.append("numberOfOverrides=").append(numberOfOverrides).append(" ");
        if (numberOfOverrides > 0) {
            // HashMap iteration order is unspecified, so flag order in the log line can vary
            // between calls.
            for (String override: overrides.keySet()) {
                logMessage.append(override).append("=").append(overrides.get(override)).append(" ");
            }
        }
        // trim drops the trailing space, giving e.g.
        // "activity=launch-darkly-feature-flag-overrides user=u1 numberOfOverrides=1 flagA=true".
        m_logger.info(logMessage.toString().trim());
    }

    private String tryGetAppConfigValue(String configName) {
        String podName;
        try {
            // Only NoSuchElementException is mapped to ""; any other exception from the config
            // propagates, and during startup it would abort initLaunchDarklyClient.
            podName = m_app.getString(configName);
        } catch (NoSuchElementException e) {
            podName = "";
        }
        return podName;
    }
    
    /**
     * Allows tests to supply a mock implementation of the launch darkly client.
     */
    void setLaunchDarklyClient(ILaunchDarklyClient ldClient) {
        // Overwrites whatever initLaunchDarklyClient stored; passing null switches every method to
        // its fallback result.
        m_ldClient = ldClient;
    }
}
