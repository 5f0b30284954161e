/*
 * Builds one LDUser from a user id, a site id, a pod and extra custom attributes when constructed,
 * then evaluates flags for that fixed user through the wrapper. The typed getters all go through
 * getTreatmentStringWithDefault with a null default and then parse the string. An unknown flag or
 * a null value gives the caller's default. JSON lookups skip the string step and return Gson
 * elements directly.
 */
package com.elverel.features.client;

import com.google.gson.JsonElement;
import com.launchdarkly.sdk.LDUser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for calling launch darkly
 */
public class LaunchDarklyContext {
    private static final Logger LOG = LoggerFactory.getLogger(LaunchDarklyContext.class);
    private static final String POD_KEY = "pod";
    private static final String SITE_LUID_KEY = "siteluid";
    private static final String USER_LUID_KEY = "userluid";
    private final LDClientWrapper m_ldClient;
    private final String m_userLuid;
    private final String m_siteLuid;
    private final String m_pod;
    private final Map<String, String> m_customParameters;
    /**
     * Built once in the constructor, so changes to the custom-parameter map made later are not
     * seen.
     */
    private final LDUser m_ldUser;

    /**
     * customParameters must be non-null, because createLaunchDarklyUser iterates over it.
     */
    public LaunchDarklyContext(LDClientWrapper ldClient, String userLuid, String siteLuid, String pod, Map<String, String> customParameters) {
        m_ldClient = ldClient;
        m_userLuid = userLuid;
        m_siteLuid = siteLuid;
        m_pod = pod;
        m_customParameters = customParameters;
        m_ldUser = createLaunchDarklyUser();
    }

    /**
     * An unknown flag returns the default without evaluating, so no evaluation is made for it.
     */
    public String getTreatmentStringWithDefault(String featureName, String defaultValue) {
        boolean isFlagInLD = m_ldClient.isFlagKnown(featureName);
        return isFlagInLD ? m_ldClient.stringVariation(featureName, m_ldUser, defaultValue) : defaultValue;
    }

    /**
     * The key joins the user and site with a colon: user u1 and site s9 give "u1:s9", and a site
     * context with an empty user gives ":s9". A null id becomes the text "null".
     */
    private LDUser createLaunchDarklyUser() {
        // LaunchDarkly requires that you provide a key that uniquely identifies the user
        // we can also use the userLuid and siteLuid to uniquely identify the user
        String key = m_userLuid + ":" + m_siteLuid;
        LDUser.Builder ldUserBuilder = new LDUser.Builder(key)
                .custom(USER_LUID_KEY, m_userLuid)
                .custom(SITE_LUID_KEY, m_siteLuid)
                .custom(POD_KEY, m_pod);
        for (String customParameterKey : m_customParameters.keySet()) {
            String customParameterValue = m_customParameters.get(customParameterKey);
            ldUserBuilder.custom(customParameterKey, customParameterValue);
        }
        return ldUserBuilder.build();
    }

    /**
     * Any non-null value other than "true" in any letter case gives false rather than the default,
     * for example "yes" or "1".
     */
    public boolean getTreatmentBooleanWithDefault(String featureName, boolean defaultValue) {
        String featureValue = getTreatmentStringWithDefault(featureName, null);
        if (null == featureValue) {
            LOG.debug("Returning default value for absent feature: " + featureName);
            return defaultValue;
        } else {
            return Boolean.parseBoolean(featureValue);
        }
    }

    /**
     * A value that is not an integer, such as "1.5" or a JSON object string, throws
     * NumberFormatException instead of returning the default.
     */
    public int getTreatmentIntWithDefault(String featureName, int defaultValue) {
        String featureValue = getTreatmentStringWithDefault(featureName, null);
        if (null == featureValue) {
            LOG.debug("Returning default value for absent feature: " + featureName);
            return defaultValue;
        } else {
            return Integer.parseInt(featureValue);
        }
    }

    /**
     * Non-numeric or out-of-range values throw NumberFormatException rather than falling back.
     */
    public long getTreatmentLongWithDefault(String featureName, long defaultValue) {
        String featureValue = getTreatmentStringWithDefault(featureName, null);
        if (null == featureValue) {
            LOG.debug("Returning default value for absent feature: " + featureName);
            return defaultValue;
        } else {
            return Long.parseLong(featureValue);
        }
    }

    /**
     * Float.parseFloat accepts forms like "1e3" (giving 1000.0) but throws on non-numeric text.
     */
    public float getTreatmentFloatWithDefault(String featureName, float defaultValue) {
        String featureValue = getTreatmentStringWithDefault(featureName, null);
        if (null == featureValue) {
            LOG.debug("Returning default value for absent feature: " + featureName);
            return defaultValue;
        } else {
            return Float.parseFloat(featureValue);
        }
    }

    /**
     * For an unknown flag the default is returned as is, including null.
     */
    public JsonElement getTreatmentJsonWithDefault(String featureName, JsonElement defaultValue) {
        boolean isFlagInLD = m_ldClient.isFlagKnown(featureName);
        JsonElement featureValue;
        if (isFlagInLD) {
            featureValue = m_ldClient.jsonVariation(featureName, m_ldUser, defaultValue);
        } else {
            featureValue = defaultValue;
        }
        return featureValue;
    }

    /**
     * Values come from the wrapper's allFlags, so flags with JSON-null values map to null.
     */
    public Map<String, JsonElement> getAllFlags() {
        return m_ldClient.allFlags(m_ldUser);
    }
}
