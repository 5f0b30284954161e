/*
 * Holds one user's treatment snapshot for a site and universe, and answers typed lookups against
 * it. Each getTreatment*WithDefault method reads the raw string from the UserTreatmentsDTO and
 * passes it to reportTreatmentValue. It then returns the caller's default when the key is absent,
 * or converts the string to the requested type. The DTO is fixed at construction, so only the
 * session id can be set later. getHash exposes the DTO's hash so a cache can decide whether this
 * snapshot is still current.
 */
package com.elverel.features.client;

import com.elverel.features.model.UserTreatmentsDTO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The feature context contains all the features for a given user.
 * <p>
 * This object does not maintain an open HTTP connection to the LaunchControl
 * service nor does it contain methods to check, refresh, or otherwise maintain
 * the data associated with the {@code FeatureContext}. This is a "value object"
 * for use in feature flags / A-B testing.
 * <p>
 * Note: One can think of a feature context as a snapshot of the treatments sent
 * to the client for a specific user.
 */
public class LaunchControlLegacyContext {
  /**
   * Treatment key read from the user's own treatments; a value of exactly "false" makes
   * reportTreatmentValue return early.
   */
  private static final String LAUNCHCONTROL_SHOULD_REPORT_METRICS = "launchcontrol.should_report_metrics";
  private static final Logger LOG = LoggerFactory.getLogger(LaunchControlLegacyContext.class);
  private final String m_userLuid;
  private final String m_siteLuid;
  private final String m_universe;
  private final UserTreatmentsDTO m_userTreatmentsDTO;
  private String m_sessionId;

  /**
   * Constructs a feature context from a previously-fetched resource.
   */
  public LaunchControlLegacyContext(final String userLuid, final String siteLuid,
      final String universe, final UserTreatmentsDTO userTreatmentsDTO) {
    m_userLuid = userLuid;
    m_siteLuid = siteLuid;
    m_universe = universe;

    // A null DTO is replaced with a freshly constructed one, so later lookups always have an
    // object to call.
    if (null == userTreatmentsDTO) {
      m_userTreatmentsDTO = new UserTreatmentsDTO();
    } else {
      m_userTreatmentsDTO = userTreatmentsDTO;
    }
  }

  public void setSessionId(final String sessionId) {
    m_sessionId = sessionId;
  }

  public String getUserLuid() {
    return m_userLuid;
  }

  public String getSiteLuid() {
    return m_siteLuid;
  }

  public String getUniverse() {
    return m_universe;
  }

  public String getTreatmentStringWithDefault(final String featureName, final String defaultValue) {
    final String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
    reportTreatmentValue(featureName, featureValue);

    // Absence is signalled only by null; an empty string counts as present and is returned as is.
    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    } else {
      return featureValue;
    }
  }

  public boolean getTreatmentBooleanWithDefault(final String featureName,
      final boolean defaultValue) {
    final String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
    reportTreatmentValue(featureName, featureValue);

    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    } else {
      // Boolean.parseBoolean yields true only for "true" in any letter case; any other present
      // value, such as "yes" or "1", gives false rather than the default.
      return Boolean.parseBoolean(featureValue);
    }
  }

  public int getTreatmentIntWithDefault(final String featureName, final int defaultValue) {
    final String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
    reportTreatmentValue(featureName, featureValue);

    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    } else {
      // A present but non-numeric or out-of-range value, such as "12a" or "3000000000", makes
      // Integer.parseInt throw NumberFormatException instead of returning the default.
      return Integer.parseInt(featureValue);
    }
  }

  public long getTreatmentLongWithDefault(final String featureName, final long defaultValue) {
    final String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
    reportTreatmentValue(featureName, featureValue);

    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    } else {
      return Long.parseLong(featureValue);
    }
  }

  public float getTreatmentFloatWithDefault(final String featureName, final float defaultValue) {
    final String featureValue = m_userTreatmentsDTO.getTreatmentString(featureName);
    reportTreatmentValue(featureName, featureValue);

    if (null == featureValue) {
      LOG.debug("Returning default value for absent feature: " + featureName);
      return defaultValue;
    } else {
      // Float.parseFloat accepts forms like "1.5" or "2e3" and throws NumberFormatException for
      // text that is not a number.
      return Float.parseFloat(featureValue);
    }
  }

  /**
   * Runs on every typed lookup and reads the report-metrics treatment from the same DTO. The
   * comparison is case-sensitive, so "False" does not trigger the early return. Any exception
   * while reading is logged and swallowed, so a lookup never fails because of it.
   */
  protected void reportTreatmentValue(final String featureName, final String featureValue) {
    try {
      final String shouldReportString =
          m_userTreatmentsDTO.getTreatmentString(LAUNCHCONTROL_SHOULD_REPORT_METRICS);
      if (shouldReportString != null && shouldReportString.equals("false")) {
        LOG.debug("Skipping metrics reporting.");
        return;
      }
    } catch (Exception e) {
      LOG.error("Failed to check should report metrics. So we're skipping it.", e);
      return;
    }

  }

  /**
   * LaunchControlCache compares this value with the last hash it fetched to decide whether to keep
   * this context on refresh.
   */
  public Integer getHash() {
    final Integer hash = m_userTreatmentsDTO.getHash();
    return hash;
  }

  public Map<String, String> getAllFeatureSettings() {
    return m_userTreatmentsDTO.any();
  }
}
