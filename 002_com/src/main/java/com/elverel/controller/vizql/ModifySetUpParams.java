package com.elverel.controller.vizql;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Modifies the session feature flags:
 * AlternativeFederationEngineSiteSetting
 * MetricsAuthoringBeta
 *
 **/
@Component
public class ModifySetUpParams {

  private final IAppConfig m_appConfig;
  private final IFeatureActivationService m_featureActivationService;

  @Autowired
  public ModifySetUpParams(
          final IAppConfig appConfig,
          final IFeatureActivationService featureActivationService
  ) {
    m_appConfig = appConfig;
    m_featureActivationService = featureActivationService;
  }

  /**
   * Update feature flags if necessary
   */
  public Map<String, Boolean> setUpFeatureFlags(final Map<String, Boolean> sessionFlags,
                                                final ISite site) {
    /*
     * modifiedFeatureFlags are the flags overriding the session flags.
     * If there are no modifications to feature flags, null is returned.
     */
    Map<String, Boolean> modifiedFeatureFlags = new HashMap<>();
    // Both updaters only add false entries under different keys, so their order does not change
    // the result.
    updateFlagsForMetrics(modifiedFeatureFlags, site);
    updateFlagsForAfe(modifiedFeatureFlags, site);

    // Null means "no overrides", and callers must handle it. Otherwise a new map is returned and
    // sessionFlags itself is never modified.
    if (modifiedFeatureFlags.size() > 0) {
      Map<String, Boolean> retFeatureFlags = new HashMap<>(sessionFlags);
      // Overrides replace any session value for the same key, so a true session flag becomes
      // false.
      retFeatureFlags.putAll(modifiedFeatureFlags);
      return retFeatureFlags;
    } else {
      return null;
    }
  }

  /**
   * Disable Metrics Feature if needed
   */
  private void updateFlagsForMetrics(Map<String, Boolean> modifiedFeatureFlags, ISite site) {
    // Activation is checked per site by its luid.
    final boolean isMetricsDisabled = !m_featureActivationService.isFeatureActive("MetricsAuthoringBeta", site.getLuid());

    if (isMetricsDisabled) {
      modifiedFeatureFlags.put("MetricsAuthoringBeta", false);
    }
  }

  /**
   * Disable AFE if needed
   */
  private void updateFlagsForAfe(Map<String, Boolean> modifiedFeatureFlags, ISite site) {
    /*
     * The Alternative Federation Engine (AFE) is disabled unless both settings are on:
     * 1. The workgroup setting (site.isAlternativeFederationEngineEnabled())
     * 2. The node setting (m_appConfig.getBool("native_api.UseAlternativeFederationEngine")
     */
    final boolean isAlternativeFedEngineDisabled =!site.isAlternativeFederationEngineEnabled() ||
            !m_appConfig.getBool("native_api.UseAlternativeFederationEngine");

    // Example: the site setting is on but the node setting is off, so the flag is forced to false.
    if (isAlternativeFedEngineDisabled) {
      modifiedFeatureFlags.put("AlternativeFederationEngineSiteSetting", false);
    }
  }
}
