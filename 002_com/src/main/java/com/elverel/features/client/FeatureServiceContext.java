package com.elverel.features.client;

import com.google.gson.JsonPrimitive;
import com.launchdarkly.sdk.LDUser;
import com.elverel.features.client.cache.LaunchControlCache;
import com.elverel.features.model.UserTreatmentsDTO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is what the client should interact with. They can set the context of a feature
 * service client to a particular user context and retrieve a set of treatments for those features
 * in the given context.
 */
public class FeatureServiceContext {
  /**
   * These attributes go on the Launch Darkly user first. The caller's custom parameters are added
   * after them.
   */
  private static final String POD_KEY = "pod";
  private static final String SITE_LUID_KEY = "siteluid";
  private static final String USER_LUID_KEY = "userluid";

  private static final Logger LOG =
      LoggerFactory.getLogger(FeatureServiceContext.class);

  private final LDClientWrapper m_ldClient;
  private final String m_userLuid;
  private final String m_siteLuid;
  private final String m_universe;
  private final String m_pod;
  private final Map<String, String> m_customParameters;

  // Used for retrieving user treatments and getting the features set in the given user context
  private final LaunchControlCache m_launchControlCache;

  // holds user treatments. This field is lazy loaded once we need it.
  private LaunchControlLegacyContext m_legacyContext = null;

  /**
   * Feature service context object.
   *
   * @param ldClient
   *            The launch darkly client.
   * @param userLuid
   *            The tableau user luid.
   * @param siteLuid
   *            The tableau site luid.
   * @param universe
   *            The feature service universe we are in.
   * @param launchControlCache
   *            The launch control cache.
   */
  public FeatureServiceContext(final LDClientWrapper ldClient,
                               final String userLuid,
                               final String siteLuid,
                               final String universe,
                               final String pod,
                               final Map<String, String> customParameters,
                               final LaunchControlCache launchControlCache) {
    // may be null for feature service only clients
    m_ldClient = ldClient;

    m_userLuid = userLuid;
    m_siteLuid = siteLuid;

    // may be null for launch darkly only clients
    m_universe = universe;

    m_pod = pod;

    m_customParameters = customParameters;

    // may be null for launch darkly only clients
    m_launchControlCache = launchControlCache;
  }

  /**
   * Launch control treatments are loaded first. Each Launch Darkly flag then overwrites the entry
   * with the same key. Number and boolean primitives keep their type, other primitives become
   * strings, and non-primitive JSON is stored as its text. A Java null value stays null.
   */
  public Map<String, Object> getAllFeatureSettings() {
    populateLegacyContext();
    Map<String, Object> allFeatureSettings =
        (Map<String, Object>) (Map) m_legacyContext.getAllFeatureSettings();

    if (m_ldClient != null) {
      LDUser ldUser = createLaunchDarklyUser();
      m_ldClient.allFlags(ldUser).forEach((k, v) -> {
        Object convertedValue = null;
        if (v != null) {
          if (v.isJsonPrimitive()) {
            JsonPrimitive primitive = v.getAsJsonPrimitive();
            if (primitive.isNumber()) {
              convertedValue = primitive.getAsNumber();
            } else if (primitive.isBoolean()) {
              convertedValue = primitive.getAsBoolean();
            } else {
              convertedValue = primitive.getAsString();
            }
          } else {
            convertedValue = v.toString();
          }
        }
        allFeatureSettings.put(k, convertedValue);
      });
    }

    return allFeatureSettings;
  }


  /**
   * Get the treatment as a string for the given feature in the specified context.
   *
   * @param featureName
   *            The name of the feature.
   * @param defaultValue
   *            Value to return if the specified feature isn't found.
   * @return The feature setting for the specified user context.
   */
  public String getTreatmentStringWithDefault(final String featureName,
                                              final String defaultValue) {
    // Launch Darkly answers only for flags it already knows. Every other flag falls through to the
    // launch control treatments.
    boolean isFlagInLD;
    if (null == m_ldClient) {
      isFlagInLD = false;
    } else {
      isFlagInLD = m_ldClient.isFlagKnown(featureName);
    }

    String featureValue;
    if (isFlagInLD) {
      LDUser ldUser = createLaunchDarklyUser();
      featureValue = m_ldClient.stringVariation(featureName, ldUser, defaultValue);
    } else {
      // lazy load the content for the given user and site only once the user is asking for it.
      populateLegacyContext();
      featureValue = m_legacyContext.getTreatmentStringWithDefault(featureName, defaultValue);
    }
    return featureValue;
  }

  /*
   * Lazy loads the user content for the given user and site, once the user queries for it.
   */
  private void populateLegacyContext() {
    // Loading happens at most once per context. A missing cache and a failed fetch both leave an
    // empty context in place, so later calls never retry.
    if (m_legacyContext != null) {
      return;
    }
    if (m_launchControlCache == null) {
      // No launch control
      m_legacyContext = new LaunchControlLegacyContext(m_userLuid, m_siteLuid, m_universe,
          new UserTreatmentsDTO());
      return;
    }
    // This catches Throwable, so even Errors from the cache become an empty context and a logged
    // error.
    try {
      m_legacyContext = m_launchControlCache.getContext(m_userLuid, m_siteLuid);
    } catch (final Throwable e) {
      // Fall back to an empty context
      LOG.error("Failed to get context", e);
      m_legacyContext = new LaunchControlLegacyContext(m_userLuid, m_siteLuid,
          m_universe, new UserTreatmentsDTO());
    }
  }

  private LDUser createLaunchDarklyUser() {
    // For user "u1" on site "s1" the key is "u1:s1".
    String key = m_userLuid + ":" + m_siteLuid;

    LDUser.Builder ldUserBuilder = new LDUser.Builder(key)
        .custom(USER_LUID_KEY, m_userLuid)
        .custom(SITE_LUID_KEY, m_siteLuid)
        .custom(POD_KEY, m_pod);

    // The custom parameter map must be non-null whenever a Launch Darkly client is set.
    for (String customParameterKey : m_customParameters.keySet()) {
      String customParameterValue = m_customParameters.get(customParameterKey);
      ldUserBuilder.custom(customParameterKey, customParameterValue);
    }

    return ldUserBuilder.build();
  }

  public boolean getTreatmentBooleanWithDefault(final String featureName,
                                                final boolean defaultValue) {
    // A null default separates an absent feature from a present one. A present value other than
    // "true" in any letter case parses to false.
    String featureValue = getTreatmentStringWithDefault(featureName, null);
    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    }
    return Boolean.parseBoolean(featureValue);
  }

  public int getTreatmentIntWithDefault(final String featureName, final int defaultValue) {
    String featureValue = getTreatmentStringWithDefault(featureName, null);
    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    }
    // A value that is not an integer, such as "1.5", throws NumberFormatException. The default is
    // not used in that case.
    return Integer.parseInt(featureValue);
  }

  public long getTreatmentLongWithDefault(final String featureName, final long defaultValue) {
    String featureValue = getTreatmentStringWithDefault(featureName, null);
    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    }
    return Long.parseLong(featureValue);
  }

  public float getTreatmentFloatWithDefault(final String featureName, final float defaultValue) {
    String featureValue = getTreatmentStringWithDefault(featureName, null);
    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    }
    return Float.parseFloat(featureValue);
  }
}
