package com.elverel.domain.launchdarkly;

import java.util.Map;

/**
 * Both implementations in this package treat the two-argument and three-argument overloads as the
 * same call with a default of false. When no client is configured they return the default, an
 * empty flag map and false from isKnown, so a false result does not show whether the flag was
 * actually evaluated. getFeatureFlags may return an immutable map, and it keeps only flags whose
 * values are primitives that can be read as booleans. Callers should therefore copy the result
 * before changing it, and should not expect every flag to be present.
 */
public interface ILaunchDarklyService {

    /**
     * Returns the LD boolean feature flags for a specific user.
     * @return Map of Feature Flag Name to Feature Flag Value
     */
    Map<String, Boolean> getFeatureFlags(final String userLuid, final String siteLuid);
    
    /**
     * Returns whether or not a feature is enabled for a specific site.
     * Catastrophic failures may occur, such as missing required arguments.
     * Soft failures will result in returning false. 
     * Use this function for features that must be enabled for the site for some customers, and feature logic will check other things to determine whether it is enabled for a specific user.
     * @param featureFlagName Name of the feature flag to fetch a value for.
     * @param siteLuid Site for which the flag request is being made.
     * @return True if the flag is enabled for the specified site/user, false otherwise.
     */ 
    boolean isEnabledForSite(final String featureFlagName, final String siteLuid);
    
    /**
     * Returns whether or not a feature is enabled for a specific site.
     * Catastrophic failures may occur, such as missing required arguments.
     * Soft failures will result in returning the specified default value. 
     * Use this function for features that must be enabled for the site for some customers, and feature logic will check other things to determine whether it is enabled for a specific user.
     * @param featureFlagName Name of the feature flag to fetch a value for.
     * @param siteLuid Site for which the flag request is being made.
     * @param defaultValue Value to return if the flag is not found.
     * @return True if the flag is enabled for the specified site/user, the specified default if the flag is not found.
     */  
    boolean isEnabledForSite(final String featureFlagName, final String siteLuid, final boolean defaultValue);
    
    /**
     * Returns whether or not a feature is enabled for a specific user.
     * Catastrophic failures may occur, such as missing required arguments.
     * Soft failures will result in returning false. 
     * @param featureFlagName     Name of the feature flag to fetch a value for.
     * @param userLuid            User for which the flag request is being made.
     * @param siteLuid            Site for which the flag request is being made.
     * @return True if the flag is enabled for the specified site/user, false otherwise.
     */
    boolean isEnabledForUser(final String featureFlagName, final String userLuid, final String siteLuid);
    
    /**
     * Returns whether or not a feature is enabled for a specific user.
     * Catastrophic failures may occur, such as missing required arguments.
     * Soft failures will result in returning the specified default value. 
     * @param featureFlagName     Name of the feature flag to fetch a value for.
     * @param userLuid            User for which the flag request is being made.
     * @param siteLuid            Site for which the flag request is being made.
     * @param defaultValue        Value to return if the flag is not found.
     * @return True if the flag is enabled for the specified site/user, the specified default if the flag is not found.
     */
    boolean isEnabledForUser(final String featureFlagName, final String userLuid, final String siteLuid, final boolean defaultValue);
    
    /**
     * Returns whether or not the feature flag is known.
     * @param featureFlagName  Name of the flag to determine if it is tracked or not.
     * @return True if the flag is tracked in Launch Darkly, false otherwise.
     */
    boolean isKnown(String featureFlagName);
            
}
