/*
 * Builds the settings object that a web client receives when it opens a view session. It starts
 * from the native session setup response, which supplies the device and dashboard layout sizes and
 * the maps flag. It then adds permission flags, workbook and view metadata, identity details for
 * the current user, and site or feature switches. The public create method works out the
 * personal-space status of the workbook once and passes it into many small predicates. Each
 * predicate combines the session capability set, site settings, feature activations and app
 * config. Request-scoped state comes from State (authenticated user, web session) and SessionSite,
 * so calls need a request with an authenticated user in place.
 */
package com.elverel.model.vizql.service.viewer.setupview;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.RequestMetrics;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.controller.UserImageUrlHelper;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.VizqlSessionData;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.model.vizql.service.session.SetupForViewResponse;
import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import com.elverel.model.vizql.service.viewer.workbookpayload.ContainerParamsHelper;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.State;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.commands.DeviceLayoutPreferenceParameter;
import com.elverel.nativeapi.dll.DeviceLayoutPreference;
import com.elverel.nativeapi.dll.DeviceLayoutSizeConstraints;
import com.elverel.nativeapi.dll.LayoutSizeConstraint;
import com.elverel.nativeapi.dll.SessionWorkbookAttributes;
import com.elverel.nativeapi.dll.SetupSessionResponse;
import com.elverel.nativeapi.dll.TStringDeviceLayoutSizeConstraints;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton: every field is an injected service assigned once in the constructor, so no
 * per-request data is kept between calls.
 */
@Component
public class SetupForViewResponseFactory
{
   /**
    * Used only for debug-level messages that explain why a flag was turned off or a lookup was
    * skipped.
    */
   private static final Logger S_LOGGER = LoggerFactory.getLogger(SetupForViewResponseFactory.class);

   final private IAppConfig m_app;
   final private IAuthorizationService m_authorizationService;
   final private ISiteService m_siteService;
   final private ISiteSettingsService m_siteSettingsService;
   final private IUserService m_userService;
   final private IGlobalSettingService m_globalSettingService;
   final private ISchedulingService m_schedulingService;
   final private IUserManagementService m_userManagementService;
   final private IFeatureActivationService m_featureActivationService;
   final private IProjectService m_projectService;
   final private ILocationService m_locationService;

   /**
    * Constructor injection lets the fields stay final; the bean is shared across requests.
    */
   @Autowired
   public SetupForViewResponseFactory(IAppConfig app,
                                      IAuthorizationService authorizationService,
                                      ISiteService siteService,
                                      ISiteSettingsService siteSettingsService,
                                      IUserService userService,
                                      IGlobalSettingService globalSettingService,
                                      ISchedulingService schedulingService,
                                      IUserManagementService userManagementService,
                                      IFeatureActivationService featureActivationService,
                                      IProjectService projectService,
                                      ILocationService locationService)
   {
      m_app = app;
      m_authorizationService = authorizationService;
      m_siteService = siteService;
      m_siteSettingsService = siteSettingsService;
      m_userService = userService;
      m_globalSettingService = globalSettingService;
      m_schedulingService = schedulingService;
      m_userManagementService = userManagementService;
      m_featureActivationService = featureActivationService;
      m_projectService = projectService;
      m_locationService = locationService;
   }

   /**
    * Fills the response in order: layout data from the native setup first, then the flags, then
    * the metadata. Several later steps read flags set earlier (isRestrictedTrustedTicket,
    * embedded, showtabs), so moving lines can change the results. viewInfo.workbook and
    * viewInfo.view are dereferenced without checks and must be non-null.
    */
   @RequestMetrics
   public SetupForViewResponse create(IUser user,
                                      SetupForViewParams params,
                                      FetchViewResponse viewInfo,
                                      UpdateSessionResponse updateSessionResp)
   {
      // the core response model comes from the session setup response
      final SetupForViewResponse res = setupViewFromWorkbookAttributes(updateSessionResp.setupSessionResponse);
      // The session id comes from the request parameters, not from the native setup response.
      res.sessionId = params.getSessionIdString();

      final int siteId = user.getSiteId();
      final IAuthenticatedUser authUser = State.getAuthUser();
      // Site lookups and site-setting checks below run as the site's service-process user rather
      // than as the viewer, so the viewer's own rights do not affect whether the site is found.
      final IAuthenticatedUser serviceProcessAuthUser =
         m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
      final ISite site = m_siteService.getSite(serviceProcessAuthUser);

      // Computed once because it feeds data alerts, subscriptions, metrics, commenting, save and
      // container logic; new workbooks always give false here.
      final boolean isViewWorkbookParentInPersonalSpace =
              isViewWorkbookParentInPersonalSpace(authUser, viewInfo);

      //---------------------------------------------------------------
      // Now generate settings for the web client
      res.isRestrictedTrustedTicket = isUserRestrictedTrustedTicket();

      final Capabilities.SetOfCapabilities caps = updateSessionResp.capabilitiesSet;
      res.allowSelect = caps.hasCapability(Capabilities.SELECT);
      res.allowFilter = caps.hasCapability(Capabilities.FILTER);
      res.allowViewUnderlying = caps.hasCapability(Capabilities.VIEW_UNDERLYING);
      // Sheet links follow the filter capability rather than a capability of their own.
      res.allowSheetLink = res.allowFilter;
      res.allowHighlight = caps.hasCapability(Capabilities.HIGHLIGHT);
      // The summary panel is gated on EXPORT_DATA, the same capability that allowExportData uses
      // further down.
      res.allowSummary = caps.hasCapability(Capabilities.EXPORT_DATA);

      final boolean isGuest = user.isGuest();
      res.allowCustomViewDefault = !isGuest;
      res.allowCustomViewSave = allowCustomViewSave(authUser);
      // Sharing custom views needs all three conditions: the site setting, a non-guest user and
      // the SHARE_VIEW capability.
      res.allowCustomViewShare = m_siteSettingsService.usersHaveAccessToSharedCustomViews(serviceProcessAuthUser) &&
                                 !user.isGuest() && caps.hasCapability(Capabilities.SHARE_VIEW);

      // The capability alone is not enough; the workbook must also sit in a container the user can
      // write to, and a new unsaved workbook counts as writeable.
      res.allowAuthoring = caps.hasCapability(Capabilities.WEB_AUTHORING) &&
                           isViewWorkbookParentInWriteableContainer(authUser, viewInfo);
      res.allowDataAlert = shouldAllowDataAlerts(caps, res.isRestrictedTrustedTicket,
                                                 isViewWorkbookParentInPersonalSpace);
      // Admin views never show data alerts, whatever the other checks give.
      res.allowViewDataAlerts = !params.isAdminView &&
              shouldAllowViewDataAlerts(isGuest,
                                        res.isRestrictedTrustedTicket,
                                        isViewWorkbookParentInPersonalSpace);

      res.allowMetricsButton = shouldAllowMetricsButton(authUser,
                                                        params.isAdminView,
                                                        res.isRestrictedTrustedTicket,
                                                        isViewWorkbookParentInPersonalSpace,
                                                        isGuest);

      res.allowCreateMetric = shouldAllowCreateMetric(authUser, isViewWorkbookParentInPersonalSpace);
      res.allowCreateRefreshMetrics = shouldAllowCreateRefreshMetrics(isGuest, authUser, viewInfo);

      res.allowExplainData = caps.hasCapability(Capabilities.EXPLAIN_DATA);
      res.allowAddNewDatasource = caps.hasCapability(Capabilities.ADD_NEW_DATASOURCE);

      // Some conditions apply in addition to checking the cap.
      res.allowCataloging = !isGuest && !res.isRestrictedTrustedTicket
                         && !params.isAdminView
                         && m_siteSettingsService.isCatalogingEnabled(serviceProcessAuthUser, siteId);

      res.allowWebZoneContent = isWebZoneEnabled(siteId);

      // This is a per-user capability check, separate from the site-role publish checks used by
      // the metrics and personal-space helpers.
      boolean userCanPublish = doesUserHaveCapability(authUser, Cap.publish);
      boolean allowPersonalSpaceOnly = allowPersonalSpaceOnly(authUser, caps);
      res.allowPersonalSpaceOnly = allowPersonalSpaceOnly;
      res.allowSave = allowSave(caps, userCanPublish, allowPersonalSpaceOnly,
                                isViewWorkbookParentInPersonalSpace, viewInfo, authUser, user);
      // Example: a site role with personal space but no publish, plus EXPORT_XML, gives
      // allowPersonalSpaceOnly true, so Save As is offered even though userCanPublish is false.
      res.allowSaveAs = doesUserHaveBothUserCanPublishAndExportXmlCapabilities(caps, userCanPublish) ||
                        allowPersonalSpaceOnly;
      res.allowSaveDataSource = allowSaveDataSource(user, viewInfo, authUser, isViewWorkbookParentInPersonalSpace,
                                                    caps, userCanPublish);
      res.allowSubscriptions = !params.isAdminView &&
                               shouldAllowSubscriptions(res.isRestrictedTrustedTicket, user, isViewWorkbookParentInPersonalSpace);
      res.allowTooltips = caps.hasCapability(Capabilities.TOOLTIP);
      res.allowAddComment = caps.hasCapability(Capabilities.ADD_COMMENT);
      res.allowViewComments = caps.hasCapability(Capabilities.VIEW_COMMENTS);
      // Both config switches must be true for stateful URLs.
      res.statefulUrl = m_app.getBool("public.enabled") && m_app.getBool("statefulurl.enabled");
      res.shareDescription = viewInfo.workbook.getShareDescription();
      res.showToolbar = viewInfo.workbook.getShowToolbar();
      res.primaryContentUrl = viewInfo.workbook.getPrimaryContentUrl();

      res.viewOptions = viewInfo.viewOptions;

      // Tabs show only when the workbook displays tabs and the session has at least two visible
      // sheets; with one sheet showtabs is false while showTabsWorkbook still reflects the
      // workbook setting.
      res.showtabs = viewInfo.workbook.getDisplayTabs() && updateSessionResp.sheetNames.size() > 1;
      res.showTabsWorkbook = viewInfo.workbook.getDisplayTabs();
      res.serverPathUrls = updateSessionResp.serverPathUrls;
      res.visibleSheets = updateSessionResp.sheetNames;

      // A workbook with no project gets -1, and that value is also passed on to the container
      // helper lookup.
      final int projectId =
         (viewInfo.workbook.getProjectId() != null ? viewInfo.workbook.getProjectId() : -1);
      res.projectId = projectId;

      res.containerParamsHelper =
              getContainerParamsHelperJson(viewInfo, projectId, user, authUser,
                  isViewWorkbookParentInPersonalSpace, userCanPublish, isGuest);

      res.workbookId = viewInfo.workbook.getId();
      res.workbookLuid = viewInfo.workbook.getLuid();
      res.workbookName = viewInfo.workbook.getName();
      res.workbookRepositoryUrl = viewInfo.workbook.getRepositoryUrl();
      res.isNewWorkbook = viewInfo.isNewWorkbook();
      res.workbookTwbxSize = viewInfo.workbook.getSize();
      // Note: workbook owner id is really the user id of the owner, not the workbook id
      res.workbookOwnerId = viewInfo.workbook.getOwnerId();
      // If the content version lookup throws, workbookContentVersion keeps its default and the
      // error is logged at debug level only.
      try {
         res.workbookContentVersion = viewInfo.workbook.getContentVersion();
      } catch (Exception e) {
         // just going to simply leave it as a null value for the contentVersion
         S_LOGGER.debug("Could not retrieve content version for user with ID " + authUser.getUserId());
      }

      // now retrieve the friendly name of the workbook owner only if we were able to obtain the
      // workbook owner's id
      if( viewInfo.workbookOwnerId != null ) {
         try {
            // The owner name is read with the viewer's credentials, so limited user visibility can
            // block it; the owner id here comes from viewInfo.workbookOwnerId, not from the
            // workbook entity used for res.workbookOwnerId.
            res.workbookOwnerFriendlyName = m_userService.getUserForId(authUser, viewInfo.workbookOwnerId).getSystemUser().getFriendlyName();
         } catch (final QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
            // just going to simply not give the friendly name of the workbook owner since user is being 
            // denied access to information about others
            S_LOGGER.debug("Unable to get workbook owner's friendly name. User having ID " + authUser.getUserId() + " does not have enough permissions to query users.");
            // Placeholder shown when the viewer may not query other users; any other exception
            // from the lookup still propagates.
            res.workbookOwnerFriendlyName = "Hidden User";
         }
      }

      res.viewId = viewInfo.view.getId().toString();
      final UUID viewLuidUUID = viewInfo.view.getLuidUUID();
      // viewLuid stays unset when the view has no LUID, while viewId is always filled.
      if (viewLuidUUID != null){
         res.viewLuid = viewLuidUUID.toString();
      }
      res.viewName = viewInfo.view.getName();
      res.publishDate = viewInfo.view.getFirstPublishedAt();
      res.workbookLastPublishedDate = viewInfo.workbook.getLastPublishedAt();

      res.currentUserId = user.getId();
      res.currentUserEmail = user.getSystemUser().getEmail();
      res.currentUserFriendlyName = user.getSystemUser().getFriendlyName();
      res.currentUserAuthUserId = user.getSystemUser().getAuthUserId();
      // A missing site yields an empty LUID string instead of null.
      res.currentUserSiteLuid = (site != null ? site.getLuid() : "");
      res.currentSheetType = extractCurrentSheetTypeFromView(viewInfo.view);
      res.currentUserName = user.getSystemUser().getName();
      IDomain currentUserDomain = user.getSystemUser().getDomain();
      res.currentUserDomainName = currentUserDomain != null ? currentUserDomain.getName() : "";
      // May be null when the user has no thumbnail image.
      res.currentUserImageUrl = getCurrentUserImageUrl(user);

      // Commenting needs a known site with commenting enabled and a workbook outside personal
      // space.
      res.allowCommenting = site != null
                            ? (site.isCommentingEnabled() && !isViewWorkbookParentInPersonalSpace)
                            : false;

      res.allowCommentingMentions = site != null ? site.isCommentingMentionsEnabled() : false;
      // Checked after site is resolved; a null site turns named sharing off.
      res.allowNamedSharing = shouldAllowNamedSharing(site, res.isRestrictedTrustedTicket);

      res.isGuest = isGuest;
      res.isAdmin = user.isAdmin();

      res.isMetricsAuthoring = params.isMetricsAuthoring;
      res.isAuthoring = params.isAuthoring;
      res.isNLPView = params.isNlpView();
      // Authoring mode overrides the earlier tab decision and forces embedded, which also stops
      // showRefresh from being set below.
      if (params.isAuthoring)
      {
         // In embedded mode several toolbars are not displayed
         res.embedded = true;
         // No tabs on the authoring mode
         res.showtabs = false;
      }

      res.ensureResponse = updateSessionResp.ensureResponseForCurrentView;
      res.ensureResponseMap = updateSessionResp.ensureResponseMap;

      // Global switch read for every request, so it takes effect without restarting the session.
      res.emergencyPerfMode =
              m_globalSettingService.getBoolean(GlobalSetting.Setting.EMERGENCY_PERF_MODE);

      boolean allowSubscribeOthers = false;
      // Without a web session, embedded, showRefresh and subscribe-others keep their current
      // values; allowSubscribeOthers stays false.
      final ISession wgSession = State.getWgSession();
      if (wgSession != null) {
         // OR-assign so a guest session can turn embedded on but never clears an embedded flag
         // already set by authoring.
         res.embedded |= wgSession.isUserForSessionGuest();
         if (!res.embedded) {
            // Only in non-embedded sessions is refresh offered, and then only to admins.
            res.showRefresh = user.isAdmin();
         }

         allowSubscribeOthers = canUserSubscribeOthers(wgSession, viewInfo.workbook.getId());
      }

      res.allowSubscribeOthers = allowSubscribeOthers;
      // Attachments need the app config switch, a known site and the site's own setting.
      res.allowSubscriptionAttachments =
         m_app.getBool("subscriptions.attachments_enabled") && site != null && site.getAllowSubscriptionAttachments();

      // With a null site the feature flag alone decides.
      res.isSelfServiceSchedulesEnabled = isSelfServiceSchedulesEnabled(site);
      res.isUserTimeZoneEnabled = FeatureFlags.isFeatureFlagSet(m_app, "UserTimeZone");

      res.allowExportImage = caps.hasCapability(Capabilities.EXPORT_IMAGE);
      res.allowExportData = caps.hasCapability(Capabilities.EXPORT_DATA);
      res.isViewWorkbookParentInPersonalSpace = isViewWorkbookParentInPersonalSpace;
      return res;
   }

   @VisibleForTesting
   protected String extractCurrentSheetTypeFromView(View view) {
      return (view == null ||
              view.getSheetType() == null ||
              view.getSheetType().equals("")) ?
              null :
              view.getSheetType();
   }

   // fill up settings from the setup response
   private SetupForViewResponse setupViewFromWorkbookAttributes(final SetupSessionResponse sessionResponse)
   {
      // Fresh response object; create fills every other field on this same instance.
      final SetupForViewResponse res = new SetupForViewResponse();
      // The four device layouts whose size limits are copied for the device as a whole and for
      // each dashboard, so every size map has one entry per item in this array.
      int[] layoutPreferences = new int[] {
              DeviceLayoutPreference.DeviceLayoutPreference_Phone,
              DeviceLayoutPreference.DeviceLayoutPreference_PhoneAutogen,
              DeviceLayoutPreference.DeviceLayoutPreference_Tablet,
              DeviceLayoutPreference.DeviceLayoutPreference_Desktop
      };

      // Used only to turn each layout preference int into its serialized string key.
      final DeviceLayoutPreferenceParameter param = new DeviceLayoutPreferenceParameter(false);

      // Device-wide composite sizes, one DashboardSize per layout preference.
      DeviceLayoutSizeConstraints deviceConstraints = sessionResponse.getDeviceCompositeSizes();

      res.deviceCompositeSizes = Maps.newHashMap();
      for (int layoutPreference: layoutPreferences) {
         LayoutSizeConstraint lsc = deviceConstraints.GetLayoutSizeConstraintForPreference(layoutPreference);
         res.deviceCompositeSizes.put(param.serializationOf(layoutPreference),new SetupForViewResponse.DashboardSize(lsc));
      }

      SessionWorkbookAttributes wbAttrs = sessionResponse.getWbAttributes();
      // The native list is untyped, hence the unchecked suppression; each element pairs a
      // dashboard name (getFirst) with its size limits (getSecond).
      @SuppressWarnings("unchecked")
      List<TStringDeviceLayoutSizeConstraints> constraints =
         wbAttrs.getDashboardDeviceLayoutSizeConstraints();
      res.dashboardSizes = Maps.newHashMap();
      // Example: two dashboards give dashboardSizes two entries, each an inner map with four
      // layout keys; a repeated dashboard name overwrites the earlier entry.
      for (TStringDeviceLayoutSizeConstraints constraint: constraints) {
         DeviceLayoutSizeConstraints deviceDashSizes = constraint.getSecond();
         Map<String, SetupForViewResponse.DashboardSize> dashSizeMap = Maps.newHashMap();
         for (int layoutPreference: layoutPreferences) {
            LayoutSizeConstraint lsc = deviceDashSizes.GetLayoutSizeConstraintForPreference(layoutPreference);
            dashSizeMap.put(param.serializationOf(layoutPreference),new SetupForViewResponse.DashboardSize(lsc));
         }
         res.dashboardSizes.put(constraint.getFirst(),dashSizeMap);

      }

      // Tells the client whether the workbook uses maps.
      res.needsMaps = wbAttrs.getUsesMaps();

      return res;
   }

   //---------------------------------------------------------------------------
   // Helpers
   //---------------------------------------------------------------------------

   //
   // Check if user is a restrict ticket user with the wgserver.unrestricted_ticket config
   // (override to allow unrestricted tickets). Returns true if the ticket is considered restricted.
   //
   private boolean isUserRestrictedTrustedTicket() {
      // No web session means no trusted ticket, so the result is false.
      final ISession wgSession = State.getWgSession();
      if (wgSession == null) {
         return false;
      }
      final VizqlSessionData vizData = wgSession.getVizqlData();
      // A session with a trusted user counts as restricted unless wgserver.unrestricted_ticket is
      // true; e.g. trusted user present with the config false gives true.
      return (vizData.trustedUser != null) &&
             !m_app.getBool("wgserver.unrestricted_ticket");
   }

   //
   // True if the user has custom view save permission.
   //
   private boolean allowCustomViewSave(final IAuthenticatedUser authUser) {
      // Only the guest flag of the authenticated user is checked; no capability lookup is made.
      return !authUser.isGuest();
   }

   //
   // True if the user has the named sharing permission
   //
   protected boolean shouldAllowNamedSharing(final ISite site, final boolean isRestrictedTrustedTicket) {
      // The feature flag, a non-null site and the site's named sharing setting are all required;
      // they are checked before the ticket.
      if(!FeatureFlags.isFeatureFlagSet(m_app, "NamedSharing") ||  site == null || !site.isNamedSharingEnabled()) {
         S_LOGGER.debug("NamedSharing feature is disabled or NamedSharing for site disabled");
         return false;
      }
      // named sharing is not offered to restricted ticket users
      if(isRestrictedTrustedTicket) {
         S_LOGGER.debug("User is a restricted ticket, Share with people will be disabled");
         return false;
      }
      return true;
   }


   //
   // True user will be allowed to create data alerts for dashboard.
   //
   protected static boolean shouldAllowDataAlerts(final Capabilities.SetOfCapabilities caps,
                                           final boolean isRestrictedTicket,
                                           final boolean isViewWorkbookParentInPersonalSpace)
   {
      // Static and reads site state from SessionSite, so it depends on the current session's site
      // and not on any injected service.
      if (!SessionSite.getDataAlertsEnabled()) {
         S_LOGGER.debug("Data alerts are disabled for site");
         return false;
      }
      if (isRestrictedTicket) {
         S_LOGGER.debug("User is a restricted ticket, data alerts will be disabled");
         return false;
      }
      // required capabilities:
      if (!caps.hasCapability(Capabilities.SELECT)) {
         S_LOGGER.debug("User has no selection capability, data alerts will be disabled");
         return false;
      }
      if (!caps.hasCapability(Capabilities.CREATE_DATA_ALERT)) {
         S_LOGGER.debug("User has no create_data_alert capability, data alerts creation will be disabled");
         return false;
      }
      if (isViewWorkbookParentInPersonalSpace) {
         S_LOGGER.debug("View is in personal space, data alerts will be disabled");
         return false;
      }

      return true;
   }

   //
   // True if user can view data alerts that were created on the dashboard.
   //
   protected static boolean shouldAllowViewDataAlerts(final boolean isGuest,
                                                      final boolean isRestrictedTicket,
                                                      final boolean isViewWorkbookParentInPersonalSpace)
   {
      // Viewing alerts checks the site, guest, ticket and personal-space conditions but no
      // capabilities, unlike creating them.
      if (!SessionSite.getDataAlertsEnabled()) {
         S_LOGGER.debug("Data alerts are disabled for site");
         return false;
      }
      if (isGuest) {
         S_LOGGER.debug("User is a guest, data alerts will be disabled");
         return false;
      }
      if (isRestrictedTicket) {
         S_LOGGER.debug("User is a restricted ticket, data alerts will be disabled");
         return false;
      }
      if (isViewWorkbookParentInPersonalSpace) {
         S_LOGGER.debug("View is in personal space, data alerts will be disabled");
         return false;
      }

      return true;
   }

   //
   // Determines if the metrics button is displayed on the toolbar in the hamburger menu.
   // Return true if the metrics http component should be loaded into vizql to display the metrics button.
   //
   protected boolean shouldAllowMetricsButton(final IAuthenticatedUser authUser,
                                              final boolean isAdminView,
                                              final boolean isRestrictedTrustedTicket,
                                              final boolean isViewWorkbookParentInPersonalSpace,
                                              final boolean isGuest)
   {
      // The cheap boolean checks run first, so the feature service is only called for a non-admin
      // view by a non-guest without a restricted ticket, outside personal space.
      if (isAdminView) {
         return false;
      }
      if (isRestrictedTrustedTicket) {
         return false;
      }
      if (isViewWorkbookParentInPersonalSpace) {
         return false;
      }
      if (isGuest) {
         return false;
      }

      // MetricsProxy must be active for the site or the button never appears.
      if (!m_featureActivationService.isFeatureActive("MetricsProxy", authUser.getSiteId())) {
         return false;
      }

      // When connected metrics authoring is active, the publish role check is skipped; e.g. a
      // viewer-role user then still gets true.
      if (m_featureActivationService.isFeatureActive("MetricsAuthoringConnectedMetrics", authUser.getSiteId())) {
         return true;
      }

      return m_authorizationService.userSiteRoleAllowsCapability(authUser, Cap.publish);
   }

   //
   // Determines if the metrics button is displayed on the canvas tooltip,
   // allowing the user to create a new metric.
   // Return true if the user's site role allows publishing and the view is not in personal space.
   //
   protected boolean shouldAllowCreateMetric(final IAuthenticatedUser authUser,
                                             final boolean isViewWorkbookParentInPersonalSpace)
   {
      // Uses the site role, not the per-user publish capability, so this can differ from
      // userCanPublish.
      return m_authorizationService.userSiteRoleAllowsCapability(authUser, Cap.publish) && !isViewWorkbookParentInPersonalSpace;
   }

   //
   // Determines if the metrics button is displayed on the canvas tooltip,
   // allowing the user to sync the metric driving the tooltip it is hovering on.
   // Return true if the user is not a guest and has the create_refresh_metrics capability on the workbook.
   //
   protected boolean shouldAllowCreateRefreshMetrics(final boolean isGuest,
                                                     final IAuthenticatedUser authUser,
                                                     final FetchViewResponse viewInfo)
   {
      // Short-circuit means guests never trigger the workbook capability lookup.
      return !isGuest &&
             m_authorizationService.userHasCapabilityForContent(authUser,
                                                                AuthorizableType.WORKBOOK,
                                                                viewInfo.workbook.getId(),
                                                                Cap.create_refresh_metrics);
   }

   /**
    * Only the restricted-ticket flag decides the result; authUser is not read.
    */
   protected boolean shouldEnabledWebZones(final IAuthenticatedUser authUser, final boolean isRestrictedTrustedTicket) {
      if (isRestrictedTrustedTicket) {
         return false;
      }
      return true;
   }

   //
   // True user will be allowed to subscribe to dashboard.
   //
   private boolean shouldAllowSubscriptions(final boolean isRestrictedTicket,
                                            final IUser user,
                                            final boolean isViewWorkbookParentInPersonalSpace)
   {
      // The schedule count is fetched first on every call, using the service-process user without
      // a site id; zero schedules turn subscriptions off.
      if (m_schedulingService.getNumberOfSubscriptionSchedules(m_authorizationService.getAuthenticatedServiceProcessUser()) <= 0) {
        return false;
      }

      // Site, app config, ticket, guest and personal-space checks must all pass after a schedule
      // exists.
      if (!SessionSite.getSubscriptionsEnabled()) {
         return false;
      }

      if (!m_app.getBool("subscriptions.enabled")) {
         return false;
      }

      if (isRestrictedTicket) {
         return false;
      }

      if (user.isGuest()) {
         return false;
      }

      if (isViewWorkbookParentInPersonalSpace) {
          return false;
      }

      return true;
   }

   protected String getCurrentUserImageUrl(IUser user) {
      // The system user id is read before the try block, so a failure there is not caught below.
      SystemUserId systemUserId = user.getSystemUser().getSystemUserId();
      try {
         // The image id is looked up as the service-process user, so the viewer's visibility
         // limits do not hide their own picture.
         IAuthenticatedUser serviceUser =
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
         int userImageId =
            CheckedExceptionHandler.wrapUserVisibilityException(
               () -> m_userManagementService.getUserImageId(
                  serviceUser,
                  systemUserId,
                  IUser.ImageType.THUMBNAIL));


         return UserImageUrlHelper.getUserImageUrl(userImageId);
      }
      catch (NotFoundException e) {
         // Only NotFoundException is caught; the method then returns null, and other exceptions
         // propagate to create.
         S_LOGGER.debug(String.format("User image for user '%d' could not be found", user.getId()));
      }

      return null;
   }

   /**
   * Determines if the user currently logged in can subscribe other users to this workbook
   *
   * @param wgSession The current web application session
   * @param workbookId the id of the workbook
   * @return true if the user may subscribe other users
   */
   protected boolean canUserSubscribeOthers(final ISession wgSession,
                                            final int workbookId)
   {
      /*
      A user is required to have the query_users capability in order to subscribe other users to
      a workbook.
      */
      final IAuthenticatedUser authWgUser = State.getAuthUser();
      // The caller must be able to query other users before any other check applies.
      if (!m_authorizationService.canUserQueryOtherUsers(authWgUser)) {
         return false;
      }

      /*
       * Workbook ids 0 and -1 skip the site and ownership checks
       */
      if (workbookId == 0 || workbookId == -1) {
         // These two ids are accepted after the query-users check alone, with no site or ownership
         // lookup.
         return true;
      }

      // Unlike create, the site is fetched with the current user and an explicit site id; both the
      // site setting and effective ownership must hold.
      final ISite site = m_siteService.getSite(authWgUser, authWgUser.getSiteId());
      final boolean siteAllowsSubscribeOthers = site.isSubscribeOthersEnabled();

      final boolean userIsContentOwner =
         m_authorizationService.isEffectiveOwner(authWgUser,
                                                 AuthorizableType.WORKBOOK,
                                                 workbookId);

      return siteAllowsSubscribeOthers && userIsContentOwner;
   }

   private boolean isWebZoneEnabled(final int siteId) {
      final boolean featureFlagValue = FeatureFlags.isFeatureFlagSet(m_app, "WebZoneAdminControl");
      // When the admin-control flag is on, the site setting decides; when it is off, web zone
      // content is always allowed.
      if (featureFlagValue) {
         return m_siteSettingsService.getSiteSettings(siteId).isWebZoneContentEnabled();
      }
      return true;
   }

   private boolean isSelfServiceSchedulesEnabled(final ISite userSite) {
      // The flag is required in all cases; a non-null site must also enable the feature.
      final boolean featureFlagValue = FeatureFlags.isFeatureFlagSet(m_app, "SelfServiceSchedules");
      if (userSite != null) {
         return featureFlagValue && userSite.isSelfServiceSchedulesEnabled();
      }
      return featureFlagValue;
   }

    @VisibleForTesting
    /**
     * Determines whether to allow the user to save this view. If the saved workbook does not
     * exist, then preference to the user's access to personal space (save as).
     */
    protected boolean allowSave(
            final Capabilities.SetOfCapabilities capabilities, final boolean userCanPublish,
            final boolean allowPersonalSpaceOnly, final boolean isViewWorkbookParentInPersonalSpace,
            final FetchViewResponse viewInfo, final IAuthenticatedUser authenticatedUser,
            final IUser user) {
        /* Unsaved content: just save as */
        if (viewInfo.isNewWorkbook()) {
            // New workbooks never get plain Save; the client relies on Save As instead.
            return false;
        } else {
            /*
             * Existing workbooks: Should be saved if the user is the owner or the
             * AllowNonOwnersToSave feature is active. If the user has author capability or publish/
             * personal space AND the workbook is in the user's personal space, then we should allow
             * save.
             */
            boolean canUserWrite = capabilities.hasCapability(Capabilities.AUTHOR) || userCanPublish;
            // && binds tighter than ||, so this reads as (no write and no personal-only) or
            // (personal-only and outside personal space); e.g. personal-only true with the
            // workbook in personal space passes to the ownership check.
            if (!canUserWrite && !allowPersonalSpaceOnly ||
                    allowPersonalSpaceOnly && !isViewWorkbookParentInPersonalSpace) {
                return false;
            } else {
                // After the access checks, either the AllowNonOwnersToSave feature or ownership by
                // the current user is required; a null owner id means not owned.
                return m_featureActivationService.isFeatureActive("AllowNonOwnersToSave",
                        authenticatedUser.getSiteId()) ||
                        (viewInfo.workbookOwnerId != null && viewInfo.workbookOwnerId.equals(user.getId()));
            }
        }
    }

    @VisibleForTesting
    /**
     * Determines if the workbook being viewed is in a writable container; new workbooks count
     * as writable
     */
    protected boolean isViewWorkbookParentInWriteableContainer(final IAuthenticatedUser authUser,
                                                               final FetchViewResponse viewInfo)
    {
        // New workbooks have no stored location yet and are treated as writeable so authoring is
        // not blocked.
        if (viewInfo.isNewWorkbook()) {
            return true;
        }
        return m_locationService.isContentInWriteableContainer(authUser, new ContentParams(
                viewInfo.workbook.getId(), ContentType.WORKBOOK));
    }

    @VisibleForTesting
    /**
     * Determines if the workbook being viewed is in personal space
     */
    protected boolean isViewWorkbookParentInPersonalSpace(final IAuthenticatedUser authUser,
            final FetchViewResponse viewInfo) {
        // New workbooks have no container, so they are never in personal space.
        if (viewInfo.isNewWorkbook()) {
            return false;
        }
        final ContentParams contentParams = new ContentParams(viewInfo.workbook.getId(), ContentType.WORKBOOK);
        // The location service is only consulted when personal space is enabled for the site and
        // the feature is active.
        return isPersonalSpaceEnabled(authUser) ?
               m_locationService.getContainerTypeForContent(authUser.getSiteId(), contentParams) == ContainerType.PERSONAL_SPACE :
               false;
    }

    @VisibleForTesting
    /**
     * Gets the personal space LUID from the parent workbook
     */
    protected UUID getPersonalSpaceLuidFromParentWorkbook(final IAuthenticatedUser authUser,
            final FetchViewResponse viewInfo) {
        // Called only when the workbook is already known to be in personal space, from
        // getContainerParamsHelperJson.
        final ContentParams contentParams = new ContentParams(viewInfo.workbook.getId(), ContentType.WORKBOOK);
        return m_locationService.getContainerForContent(authUser, contentParams).getLuid();
    }

    @VisibleForTesting
    /**
     * determine if personal space is enabled and if the user is in a state that they should only
     * save to personal space (if the user's site role allows personal space but not publish, and
     * they have export xml to save their viz to personal space).
     */
    protected boolean allowPersonalSpaceOnly(final IAuthenticatedUser authUser,
                                             final Capabilities.SetOfCapabilities caps) {
        // Both the site-level enablement and the user-level role and capability conditions must
        // hold.
        return isPersonalSpaceEnabled(authUser) && displayPersonalSpaceOnly(authUser, caps);
    }

    private boolean isPersonalSpaceEnabled(final IAuthenticatedUser authUser) {
        // The feature activation and the site setting must both be on.
        return m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId()) &&
               m_siteSettingsService.isPersonalSpaceEnabled(authUser);
    }

    private boolean displayPersonalSpaceOnly(final IAuthenticatedUser authUser,
                                             final Capabilities.SetOfCapabilities caps) {
        // Example: a role with personal_space but also publish gives false, since such users save
        // normally rather than only to personal space.
        return m_authorizationService.userSiteRoleAllowsCapability(authUser, Cap.personal_space) &&
               !m_authorizationService.userSiteRoleAllowsCapability(authUser, Cap.publish) &&
               caps.hasCapability(Capabilities.EXPORT_XML);
    }

    @VisibleForTesting
    protected boolean allowSaveDataSource(final IUser user, final FetchViewResponse viewInfo,
                                          final IAuthenticatedUser authUser,
                                          final boolean isViewWorkbookParentInPersonalSpace,
                                          final Capabilities.SetOfCapabilities caps,
                                          final boolean userCanPublish) {
        // All four must hold: publish plus EXPORT_XML, workbook ownership, the add_new_datasource
        // capability and a workbook outside personal space.
        return doesUserHaveBothUserCanPublishAndExportXmlCapabilities(caps, userCanPublish)
               && isTheWorbookOwnedByTheUser(user, viewInfo)
               && doesUserHaveCapability(authUser, Cap.add_new_datasource)
               && !isViewWorkbookParentInPersonalSpace;
    }

    private boolean isTheWorbookOwnedByTheUser(final IUser user, final FetchViewResponse viewInfo) {
        // Null-safe: a missing owner id means the workbook is not treated as owned.
        return (viewInfo.workbookOwnerId != null && viewInfo.workbookOwnerId.equals(user.getId()));
    }

    private boolean doesUserHaveBothUserCanPublishAndExportXmlCapabilities(Capabilities.SetOfCapabilities caps, boolean userCanPublish) {
        return caps.hasCapability(Capabilities.EXPORT_XML) && userCanPublish;
    }

    private boolean doesUserHaveCapability(IAuthenticatedUser authUser, Cap cap) {
        // Checks the capability for the user's own id, not for a content item.
        return m_authorizationService.userHasCapability(authUser, authUser.getUserId(), cap);
    }

    @VisibleForTesting
    protected String getContainerParamsHelperJson(final FetchViewResponse viewInfo,
                                                  final int projectId,
                                                  final IUser user,
                                                  final IAuthenticatedUser authUser,
                                                  final boolean isViewWorkbookParentInPersonalSpace,
                                                  final boolean userCanPublish,
                                                  final boolean isGuest) {
        // A helper already supplied with the view is returned as JSON unchanged; one is only built
        // when it is missing.
        ContainerParamsHelper containerParamsHelper = viewInfo.containerParamsHelper;

        // Guests and non-publishers get no helper built, and the result is null unless viewInfo
        // supplied one.
        if (containerParamsHelper == null && userCanPublish && !isGuest) {
            if (isViewWorkbookParentInPersonalSpace) {
                // Personal-space workbooks get a helper keyed by the LUID of the container holding
                // the workbook.
                UUID personalSpaceLuid = getPersonalSpaceLuidFromParentWorkbook(authUser, viewInfo);
                containerParamsHelper = new ContainerParamsHelper(personalSpaceLuid.toString(),
                        ContainerType.PERSONAL_SPACE.name());
            } else {
                    // Otherwise the project is used only if the user can write to it; with
                    // projectId -1 the outcome depends on that capability lookup.
                    boolean userHasWritePermissionsToProject = m_authorizationService.userHasCapabilityForContent(user.getId(),
                        AuthorizableType.PROJECT, projectId, Cap.write);

                    if(userHasWritePermissionsToProject) {
                        containerParamsHelper = new ContainerParamsHelper(Integer.toString(projectId),
                                ContainerType.PROJECT.name());
                    }
                }
            }

        // Returns JSON text or null; the client receives null when no container could be chosen.
        return containerParamsHelper != null ? containerParamsHelper.toJson() : null;
    }
}
