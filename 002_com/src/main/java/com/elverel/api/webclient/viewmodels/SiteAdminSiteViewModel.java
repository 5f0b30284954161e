/*
 * Flattens one site into what the site admin page shows: a decimal string id, a bundle of admin
 * settings, and optional subscription settings. Most values are read from the site and its site
 * settings object, and the rest come from the caller's arguments. All work happens once, in the
 * constructor, and the getters only return the stored results.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.viewmodels.commenting.SiteCommentingSettingsViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.WorkbookAccelerationSettingsViewModel;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.UserVisibility;

public final class SiteAdminSiteViewModel {

  private final SiteAdminSettingsViewModel m_siteAdminSettings;
  private final String m_id;
  /**
   * Not final because it is set to null first and replaced only when server subscriptions are on,
   * so getSubscriptionSettings can return null.
   */
  private SiteSubscriptionSettingsViewModel m_subscriptionSettings;

  public SiteAdminSiteViewModel(
      ISite site,
      SitePersonalSpaceSettingsViewModel sitePersonalSpaceSettings,
      SiteNamedSharingSettingsViewModel siteNamedSharingSettings,
      UserVisibility userVisibilitySetting,
      boolean requestAccess,
      SiteCommentingSettingsViewModel siteCommentingSettings,
      Boolean serverSubscriptionsEnabled,
      Boolean serverAllowSubscriptionAttachments,
      AskDataMode askDataMode,
      boolean publicCollectionsEnabled,
      FlowOutputSubscriptionSettingsViewModel flowOutputSubscriptionSettings,
      WorkbookAccelerationSettingsViewModel workbookAccelerationSettings) {

    // The numeric site id is turned into a decimal string, so a site with id 42 is exposed as
    // "42".
    m_id = Integer.toString(site.getId());

    // The argument order must match the constructor's parameter order exactly, because many
    // neighbouring arguments share a type and a swap would still compile. Site-level flags are
    // mixed with caller-supplied view models. The visibility enum is passed as its toString text.
    // The materialized views mode is reduced to a single boolean, and the publish frequency to its
    // id.
    m_siteAdminSettings = new SiteAdminSettingsViewModel(
      site.isRefreshTokenEnabled(),
      site.isNotificationEnabled(),
      site.isVizRecommendationsEnabled(),
      site.isVizRecUsernameVisibilityEnabled(),
      site.isSupportAccessEnabled(),
      site.getAllowLiveQuerySync(),
      site.isSheetImageEnabled(),
      site.isSiteInviteEmailEnabled(),
      site.isMobileBiometricsEnabled(),
      site.getExtractEncryptionMode(),
      site.getStartPageUri(),
      sitePersonalSpaceSettings,
      siteNamedSharingSettings,
      site.isAlternativeFederationEngineEnabled(),
      site.isDerivedPermissionsEnabled(),
      userVisibilitySetting.toString(),
      requestAccess,
      site.isDataAlertsEnabled(),
      siteCommentingSettings,
      askDataMode,
      site.getSiteSettings().isMetricsContentTypeEnabled(),
      site.getSiteSettings().isWebZoneContentEnabled(),
      site.getSiteSettings().isNotifySiteAdminsOnThrottleEnabled(),
      site.isRunNowEnabled(),
      site.getSiteSettings().isCatalogObfuscationEnabled(),
      site.getSiteSettings().isFlowAutoSaveEnabled(),
      site.getSiteSettings().isEinsteinInFlowEnabled(),
      site.getSiteSettings().getTimeZone(),
      site.getSiteSettings().useDefaultTimeZone(),
      publicCollectionsEnabled,
      site.getSiteSettings().getTagLimit(),
      SiteMaterializedViewsMode.canNonAdminsAccelerate(site.getMaterializedViewsMode()),
      site.getSiteSettings().isExplainDataEnabled(),
      site.getSiteSettings().isLinkedTaskSchedulingEnabled(),
      site.getSiteSettings().isLinkedTaskRunNowEnabled(),
      flowOutputSubscriptionSettings,
      site.getSiteSettings().isDqwSubscriptionsEnabled(),
      site.getSiteSettings().isFlowParametersEnabled(),
      site.getSiteSettings().isFlowParametersAnyTypeEnabled(),
      workbookAccelerationSettings,
      site.getSiteSettings().getAdminInsightsPublishFrequency().getId());

    m_subscriptionSettings = null;
    // serverSubscriptionsEnabled is a boxed Boolean, so a null argument throws
    // NullPointerException here when it is unboxed. When it is false, the site's own subscription
    // flags are never read.
    if (serverSubscriptionsEnabled) {
      // Site-level subscription flags are combined with the server-wide attachment setting passed
      // in by the caller.
      m_subscriptionSettings = new SiteSubscriptionSettingsViewModel(
          site.isSubscriptionsEnabled(),
          site.isSubscribeOthersEnabled(),
          site.getAllowSubscriptionAttachments(),
          site.isSelfServiceSchedulesEnabled(),
          serverAllowSubscriptionAttachments);
    }
  }

  public String getId() {
    return m_id;
  }

  public SiteAdminSettingsViewModel getSiteAdminSettings() {
    return m_siteAdminSettings;
  }

  public SiteSubscriptionSettingsViewModel getSubscriptionSettings() {
    return m_subscriptionSettings;
  }

}
