package com.elverel.domain.features.activation;

import com.elverel.domain.features.activation.builder.MetricsFeatureActivatorsBuilder;
import com.elverel.domain.features.activation.checker.FeatureActivator;
import com.elverel.domain.site.ISiteService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * FeatureActivationService - Provides a uniform API for determining if features are active from multiple providers.
 * Features can be determined active/inactive from AppConfig, LaunchDarkly, and SiteSettings individually or collectively.
 * There are also Assert() variants of many methods that will throw if the feature is not active.
 */
@Component
public class FeatureActivationService implements IFeatureActivationService
{
    /**
     * Captured into each SiteHandle when the handle is built, so replacing it through
     * setSiteService affects only later calls.
     */
    @Autowired
    private ISiteService m_siteService;

    /**
     * Builds activators for names that are not registered yet; see addFeatureActivatorIfMissing.
     */
    private final FeatureActivatorFactory m_featureActivatorFactory;
    /**
     * Never modified once assigned. New entries are added by swapping in a fresh copy, so readers
     * that are not synchronized never see a HashMap in the middle of an update.
     */
    private volatile Map<String, FeatureActivator> m_featureActivatorMap;
    private final Logger m_logger = LoggerFactory.getLogger(FeatureActivationService.class);

    @Autowired
    public FeatureActivationService(FeatureActivatorFactory featureActivatorFactory)
    {
        m_featureActivatorFactory = featureActivatorFactory;
        // Names registered here keep the parents and site settings given by their builder. Any
        // other name gets a plain activator on first use.
        m_featureActivatorMap = new HashMap<>();

        ////
        // Add more entries here for categories of flags e.g. timelines, etc.
        //////
        m_featureActivatorMap.putAll(MetricsFeatureActivatorsBuilder.build(m_featureActivatorFactory));
    }

    public void setSiteService(ISiteService siteService)
    {
        m_siteService = siteService;
    }

    /**
     * Returns a read-only view of the feature to activator map
     */
    public Map<String, FeatureActivator> getFeatureActivatorMap()
    {
        // Wraps the map current at call time. A later copy-and-swap does not show up in a view
        // that was already returned.
        return Collections.unmodifiableMap(m_featureActivatorMap);
    }

    /**
     * Checks whether a flag is active without a site.
     * @param flagName The name of the feature flag as it appears in appConfig.properties (ex., "SiteStatus" is "features.SiteStatus" in the file).
     * @return true if the flag is active
     */
    public boolean isFeatureActive(String flagName)
    {
        // The default is false, so an unknown flag reads as inactive.
        return isFeatureActive(flagName, false);
    }

    /**
     * Checks whether a flag is active without a site.
     * @return true if the flag is active
     */
    public boolean isFeatureActive(String flagName, boolean defaultValue)
    {
        // Runs the activator with a null site handle. Site-setting checks then pass, and
        // LaunchDarkly is evaluated without a site.
        return getFeatureActivator(flagName).isFeatureActive(defaultValue);
    }

    /**
     * Checks whether a flag is active, LD is checked with the given siteLuid.
     * @param siteLuid The luid of the site to check for flags
     * @return true if the flag is active
     */
    public boolean isFeatureActive(String flagName, String siteLuid)
    {
        return isFeatureActive(flagName, siteLuid, false);
    }

    /**
     * Checks whether a flag is active for the site with the given id.
     * @param flagName The name of the flag as it appears in the API
     * @param siteId The id of the site being accessed
     * @return true if the flag is active, false otherwise
     */
    public boolean isFeatureActive(String flagName, int siteId)
    {
        return isFeatureActive(flagName, siteId, false);
    }

    /**
     * Checks whether a flag is active, LD is checked with the given siteLuid.
     * @param siteLuid The luid of the site to check for flags
     * @return true if the flag is active
     */
    public boolean isFeatureActive(String flagName, String siteLuid, boolean defaultValue)
    {
        // A new handle per call. The site lookup is deferred and done at most once within this
        // check, even though the flag, its site setting and its parent each read the site.
        return isFeatureActive(flagName, defaultValue, new SiteHandle(siteLuid, m_siteService));
    }

    /**
     * Checks whether a flag is active for the site with the given id.
     * @param flagName The name of the flag as it appears in the API
     * @param siteId The id of the site being accessed
     * @return true if the flag is active, false otherwise
     */
    public boolean isFeatureActive(String flagName, int siteId, boolean defaultValue)
    {
        // An id of 0 yields a handle with no site; see SiteHandle.
        return isFeatureActive(flagName, defaultValue, new SiteHandle(siteId, m_siteService));
    }

    /**
     * Checks whether a flag is active for the given site.
     * @param flagName the name of the flag as it appears in appConfig.properties
     * @param siteHandle The handle to the site where the feature flag applies to.
     * @return boolean value reflecting flag status
     */
    private boolean isFeatureActive(String flagName, boolean defaultValue, SiteHandle siteHandle)
    {
        return getFeatureActivator(flagName).isFeatureActive(siteHandle, defaultValue);
    }

    /**
     * Throws UnsupportedOperationException if flag is not active.
     * @param flagName The name of the feature flag as it appears in appConfig.properties (ex., "SiteStatus" is "features.SiteStatus" in the file).
     */
    public void assertFeatureActive(String flagName)
    {
        assertFeatureActive(flagName, false);
    }

    /**
     * Throws UnsupportedOperationException if flag is not active.
     * @param flagName The name of the feature flag as it appears in appConfig.properties (ex., "SiteStatus" is "features.SiteStatus" in the file).
     */
    public void assertFeatureActive(String flagName, boolean defaultValue)
    {
        // Thrown only when the activator reports false, whatever the reason (site setting, flag or
        // parent).
        if (!isFeatureActive(flagName, defaultValue))
        {
            throw new UnsupportedOperationException(String.format("Feature '%s' not supported.", flagName));
        }
    }

    /**
     * Throws UnsupportedOperationException if flag is not active, LD is checked with the given siteLuid.
     * @param siteLuid The luid of the site to check for flags
     */
    public void assertFeatureActive(String flagName, String siteLuid)
    {
        assertFeatureActive(flagName, siteLuid, false);
    }

    /**
     * Throws UnsupportedOperationException if flag is not active for the site with the given id.
     * @param flagName The name of the flag as it appears in the API
     * @param siteId The id of the site being accessed
     */
    public void assertFeatureActive(String flagName, int siteId)
    {
        assertFeatureActive(flagName, siteId, false);
    }

    /**
     * Throws UnsupportedOperationException if flag is not active, LD is checked with the given siteLuid.
     * @param siteLuid The luid of the site to check for flags
     */
    public void assertFeatureActive(String flagName, String siteLuid, boolean defaultValue)
    {
        assertFeatureActive(flagName, defaultValue, new SiteHandle(siteLuid, m_siteService));
    }

    /**
     * Throws UnsupportedOperationException if flag is not active for the site with the given id.
     * @param flagName The name of the flag as it appears in the API
     * @param siteId The id of the site being accessed
     */
    public void assertFeatureActive(String flagName, int siteId, boolean defaultValue)
    {
        assertFeatureActive(flagName, defaultValue, new SiteHandle(siteId, m_siteService));
    }

    /**
     * Determines, based on appConfig.properties, LaunchDarkly flags and site settings, if the requested flag is active.
     * @param siteHandle The handle to site
     * @throws UnsupportedOperationException if the flag is not active.
     */
    private void assertFeatureActive(String flagName, boolean defaultValue, SiteHandle siteHandle)
    {
        if (!this.isFeatureActive(flagName, defaultValue, siteHandle))
        {
            // This message omits the flag name, unlike the overload without a site.
            throw new UnsupportedOperationException("Feature not supported.");
        }
    }

    /**
     * Strips the "features." prefix from a flag name; null becomes an empty string.
     */
    protected static String formatFlagName(String flagName)
    {
        // Null maps to the same key as an empty name, so a null flag still gets an activator
        // instead of failing here.
        if (flagName == null)
        {
            return "";
        }
        else if (flagName.startsWith("features."))
        {
            // Example: "features.SiteStatus" becomes "SiteStatus", so both spellings share one map
            // entry.
            return flagName.substring("features.".length());
        }
        else
        {
            return flagName;
        }
    }

    /**
     * Gets a feature activator, creates one if it does not exist
     * @param flagName
     * @return Returns feature activator for flag
     */
    protected FeatureActivator getFeatureActivator(String flagName)
    {
        // Normalise before the lookup so both spellings hit the same activator.
        flagName = formatFlagName(flagName);
        // Read the field once so containsKey and get see the same map even if another thread swaps
        // it in between.
        Map<String, FeatureActivator> featureActivatorMap = m_featureActivatorMap;

        FeatureActivator featureActivator;

        // Lookup without synchronization; only a miss takes the lock.
        if (featureActivatorMap.containsKey(flagName))
        {
            featureActivator = featureActivatorMap.get(flagName);
        }
        else
        {
            featureActivator = addFeatureActivatorIfMissing(flagName);
        }
        return featureActivator;
    }

    /**
     * Synchronized so two misses on different names at once each copy the latest map and neither
     * addition is lost. Presence is not re-checked here, so a racing miss on the same name
     * replaces the entry with a newly created activator.
     */
    private synchronized FeatureActivator addFeatureActivatorIfMissing(String flagName)
    {
        HashMap<String, FeatureActivator> newActivatorMap = new HashMap<>(m_featureActivatorMap);
        // Plain activator with only the AppConfig and LaunchDarkly checkers: no site setting and
        // no parent.
        FeatureActivator activator = m_featureActivatorFactory.create(flagName);

        newActivatorMap.put(flagName, activator);
        // Publish the completed copy in one assignment.
        m_featureActivatorMap = newActivatorMap;
        return activator;
    }
}
