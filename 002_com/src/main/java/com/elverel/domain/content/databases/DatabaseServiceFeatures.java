/*
 * Answers feature and setting checks for database operations. The two check methods throw when
 * cataloging is off for the user's site or when the external-content config flag is false. The
 * boolean methods combine feature activation, the site's cataloging setting and that config flag.
 * The post-MVP check builds on the databases-in-projects check and adds its own per-site feature.
 */
package com.elverel.domain.content.databases;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseServiceFeatures implements IDatabaseServiceFeatures {

  /**
   * The first two are per-site feature names for the activation service. EXTERNAL_CONTENT is an
   * app config key read with getBool.
   */
  private static final String DATABASES_IN_PROJECTS = "DatabasesInProjects";
  private static final String DATABASES_IN_PROJECTS_POST_MVP = "DatabasesInProjectsPostMVP";
  private static final String EXTERNAL_CONTENT = "features.ExternalContent";

  private final ISiteSettingsService m_siteSettingService;
  private final IAppConfig m_app;
  private final IFeatureActivationService m_featureActivationService;

  @Autowired
  public DatabaseServiceFeatures(
      ISiteSettingsService siteSettingsService,
      IAppConfig appConfig,
      IFeatureActivationService featureActivationService) {
    m_app = appConfig;
    m_siteSettingService = siteSettingsService;
    m_featureActivationService = featureActivationService;
  }

  @Override
  public void checkCatalogingEnabled(IAuthenticatedUser user) {
    // Cataloging is checked for the user's own site id.
    if (!m_siteSettingService.isCatalogingEnabled(user, user.getSiteId())) {
      throw new ForbiddenOperationException(
          DatabaseErrorCode.CATALOGING_NOT_ENABLED, "Cataloging disabled on site.");
    }
  }

  @Override
  public void checkExternalContentFeatureFlag() {
    if (!m_app.getBool(EXTERNAL_CONTENT)) {
      // A false external-content flag surfaces as UnsupportedOperationException, not the
      // ForbiddenOperationException used for cataloging.
      throw new UnsupportedOperationException("Not implemented");
    }
  }

  @Override
  public boolean useContentSearchService(IAuthenticatedUser user) {
    // These two feature names are checked without a site id, unlike the per-site check below.
    // Because && short-circuits, the site setting is read only when both features are active.
    return m_featureActivationService.isFeatureActive("DeployCRASS")
        && m_featureActivationService.isFeatureActive("CRASSForDbsAndTables")
        && m_siteSettingService.isCatalogingEnabled(user, user.getSiteId());
  }

  @Override
  public boolean isDatabasesInProjectsFeatureEnabled(IAuthenticatedUser user) {
    // All three must hold, in this order. For example, if the feature is inactive for the site,
    // neither cataloging nor config is read.
    return m_featureActivationService.isFeatureActive(DATABASES_IN_PROJECTS, user.getSiteId())
        && m_siteSettingService.isCatalogingEnabled(user, user.getSiteId())
        && m_app.getBool(EXTERNAL_CONTENT);
  }

  /**
   * The base check runs first. With cataloging off it returns false without reading the post-MVP
   * feature.
   */
  public boolean isDatabasesInProjectsPostMVPFeatureEnabled(IAuthenticatedUser user) {
    return isDatabasesInProjectsFeatureEnabled(user)
        && m_featureActivationService.isFeatureActive(
            DATABASES_IN_PROJECTS_POST_MVP, user.getSiteId());
  }
}
