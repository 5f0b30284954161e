/*
 * Exposes remoted web-client endpoints that fetch notification content for the signed-in user and
 * store that user's display preferences. Each fetch builds client details from the user's system
 * user id and the GUI time zone, passes them with the user to the notification service, and maps
 * the result to a view model. A null result becomes a view model holding empty strings, so callers
 * always receive an object. The setters delegate straight to the user service, and the
 * getting-started fetch can also consult the stored suppression preference.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.NotificationsViewModel;
import com.elverel.api.webclient.viewmodels.ToastNotificationsViewModel;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.notifications.INotificationResult;
import com.elverel.domain.notifications.INotificationService;
import com.elverel.domain.notifications.IToastNotificationResult;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The web client delegates to the notification application service.
 */
@ApiRegistry(teamAlias = "seamlessexperience")
@WebClientApiMethodCollection
public class WebClientNotificationAppService {

  /**
   * Collaborators are injected once through the constructor and never reassigned: the notification
   * service supplies content, while the user and time zone services feed client details and
   * preference storage.
   */
  private final INotificationService m_notificationService;
  private final ITimeZoneService m_timeZoneService;
  private final IUserService m_userService;

  @Autowired
  public WebClientNotificationAppService(
      final IUserService userService,
      final ITimeZoneService timeZoneService,
      final INotificationService notificationService) {
    this.m_userService = userService;
    this.m_timeZoneService = timeZoneService;
    this.m_notificationService = notificationService;
  }

  @RemotedMethod
  @Instrumented("api.webClient.getPostLoginNotifications")
  public NotificationsViewModel getPostLoginNotifications(
      final IAuthenticatedUser user) {
    // Client details are rebuilt on every call from the current service values, so a changed
    // language or locale is picked up on the next request.
    INotificationResult notificationData = m_notificationService
                                               .getPostLoginNotificationData(
                                                   user,
                                                   constructClientDetails(user));
    return constructNotificationViewModel(notificationData);
  }

  @ApiRegistry(
      teamAlias = "stylish",
      supports = "WelcomeChannel",
      criticalityProfile =
          ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile =
          ApiRegistry.LatencyProfile.FAST)
  @RemotedMethod
  @Instrumented("api.webClient.getMastheadNotifications")
  public NotificationsViewModel getMastheadNotifications(
      final IAuthenticatedUser user) {
    INotificationResult notificationData = m_notificationService
                                               .getMastheadNotificationData(
                                                   user,
                                                   constructClientDetails(user));
    return constructNotificationViewModel(notificationData);
  }

  @ApiRegistry(
      teamAlias = "stylish",
      supports = "WelcomeChannel",
      criticalityProfile =
          ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile =
          ApiRegistry.LatencyProfile.FAST)
  @RemotedMethod
  @Instrumented("api.webClient.setShowWelcomeScreen")
  public void setShowWelcomeScreen(
      final IAuthenticatedUser user,
      @PayloadParameter("showWelcomeScreen") final boolean showWelcomeScreen) {
    // Passes the whole authenticated user to the site-user setter, unlike the suppression setter
    // below, which passes only the system user id.
    m_userService.setShowWelcomeScreenForSiteUser(user, showWelcomeScreen);
  }

  @RemotedMethod
  @Instrumented("api.webClient.setShowMetricsBanner")
  public void setShowMetricsBanner(
          final IAuthenticatedUser user,
          @PayloadParameter("showMetricsBanner") final boolean showMetricsBanner) {
      m_userService.setShowMetricsBannerForSiteUser(user, showMetricsBanner);
  }

  @ApiRegistry(
          teamAlias = "stylish",
          supports = "WelcomeChannel",
          criticalityProfile =
              ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile =
              ApiRegistry.LatencyProfile.FAST)
  @RemotedMethod
  @Instrumented("api.webClient.getGettingStartedNotifications")
  public NotificationsViewModel getGettingStartedNotifications(
      final IAuthenticatedUser user,
      @PayloadParameter("checkUserPrefs")
          final boolean checkUserPrefs) {
    // Only site or system admins can receive getting-started content; any other user falls through
    // to the empty view model.
    if (user.isSiteAdmin() || user.isSystemAdmin()) {
      // When checkUserPrefs is false, the stored preference is never read. Example: an admin with
      // checkUserPrefs true and a stored suppression of true skips the service call and gets a
      // content URL of "".
      if (!checkUserPrefs || !isGettingStartedSuppressed(user)) {
        INotificationResult notificationData = m_notificationService
            .getGettingStartedNotificationData(
                user,
                constructClientDetails(user));
        return constructNotificationViewModel(notificationData);
      }
    }

    // If not an admin or if suppressed, return a view model with an empty
    // content URL.
    return constructNotificationViewModel(null);
  }

  @ApiRegistry(
          teamAlias = "stylish",
          supports = "WelcomeChannel",
          criticalityProfile =
              ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile =
              ApiRegistry.LatencyProfile.FAST)
  @RemotedMethod
  @Instrumented("api.webClient.setSuppressGettingStartedNotifications")
  public void setSuppressGettingStartedNotifications(
      final IAuthenticatedUser user,
      @PayloadParameter("suppressGettingStartedNotifications")
          final boolean suppressGettingStartedNotifications) {
    // The flag is stored against the system user id, the same key isGettingStartedSuppressed uses
    // to read it back.
    m_userService.setSuppressGettingStartedNotifications(
        user.getUser().getSystemUser().getSystemUserId(),
        suppressGettingStartedNotifications);
  }

  @ApiRegistry(
          teamAlias = "stylish",
          supports = "WelcomeChannel",
          criticalityProfile =
              ApiRegistry.CriticalityProfile.DEFAULT,
          latencyProfile =
              ApiRegistry.LatencyProfile.FAST)
  @RemotedMethod
  @Instrumented("api.webClient.getToastNotifications")
  public ToastNotificationsViewModel getToastNotifications(
      final IAuthenticatedUser user) {
    // The toast data goes through the same client-details path as the other fetches but maps to a
    // three-field view model instead of a content URL.
    IToastNotificationResult toastData = m_notificationService
        .getToastNotificationData(user, constructClientDetails(user));
    return constructToastNotificationViewModel(toastData);
  }

  private boolean isGettingStartedSuppressed(
      final IAuthenticatedUser user) {
    IUserPref userPrefs = m_userService.getUserPref(
        user.getUser().getSystemUser().getSystemUserId());
    // A user with no stored preferences counts as not suppressed, so admins see getting-started
    // content until they opt out.
    if (userPrefs == null) {
      return false;
    }
    return userPrefs.getSuppressGettingStartedNotifications();
  }

  private INotificationService.ClientDetails constructClientDetails(
      final IAuthenticatedUser user) {
    SystemUserId systemUserId = user.getUser().getSystemUser()
                                    .getSystemUserId();
    // getGUITimeZone takes no user argument, so the zone sent is the same for every caller, while
    // language and locale are looked up per system user.
    TimeZone guiTimeZone = m_timeZoneService.getGUITimeZone();
    // Language and locale are fetched separately and passed to createClientDetails in that order;
    // swapping the first two arguments would mix them up.
    String sysUserUILocale = m_userService
                                 .getLanguageForSystemUser(systemUserId);
    String sysUserLocale = m_userService
                               .getLocaleForSystemUser(systemUserId);
    return WebClientAppUtils.createClientDetails(
        sysUserUILocale, sysUserLocale, guiTimeZone);
  }

  private NotificationsViewModel constructNotificationViewModel(
      final INotificationResult notificationData) {
    // Both a missing service result and the suppressed or non-admin path arrive here; the null
    // case yields "" so the client receives an empty content URL rather than null.
    if (notificationData != null) {
      return new NotificationsViewModel(notificationData.getContentUrl());
    } else {
      return new NotificationsViewModel("");
    }
  }

  private ToastNotificationsViewModel constructToastNotificationViewModel(
      final IToastNotificationResult toastData) {
    if (toastData != null) {
      return new ToastNotificationsViewModel(
          toastData.getButtonUrl(),
          toastData.getButtonText(),
          toastData.getMessage());
    } else {
      // Each of the button URL, button text and message becomes an empty string when the service
      // returns no toast.
      return new ToastNotificationsViewModel("", "", "");
    }
  }
}
