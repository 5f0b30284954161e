/*
 * Builds the email notification sent when extract refreshes for a datasource are paused. The
 * constructor resolves the content owner as the service-process user. It keeps the owner's locale
 * for the alert lookup, fixes one language code for every localized string, and creates the
 * datasource pause template with that code. buildTemplate then reads the most recent refresh
 * alert, the site and the site's refresh inactivity window, and fills the template's title,
 * explanation, timestamps, names and links. getHtml and getText only render what buildTemplate
 * set, so it has to run first; getSubject does not depend on it.
 */
package com.elverel.domain.extracts.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.NotificationTemplate.ContentKey;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.extracts.util.NotificationUtils;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

/**
 * Helper class to build paused refresh notifications for datasources.
 *
 */
public class ExtractJobPausedDatasourceNotificationHelper implements INotificationHelper {

  /**
   * Every collaborator is passed to the constructor and never reassigned; the only thing that
   * changes after construction is the content held inside m_template.
   */
  private final IAppConfig m_app;
  private final ILocalizedStrings m_localizedStrings;
  private final NotificationTemplate m_template;
  private final LanguageCode m_languageCode;
  private final IUserService m_userService;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;
  private final IExtractRefreshAlertService m_alertService;
  private final IContentUsageService m_contentUsageService;
  private final IDataConnectionService m_dataConnectionService;
  private final IContentItemWithSize m_object;

  // The locale of the owner of the datasource, used when fetching the alerts.
  private final Locale m_ownerLocale;

  /**
   * Keys into the localized string bundle; each ONLINE key replaces its plain counterpart when the
   * saas.enabled setting is true, and the subject key has no online variant.
   */
  private static final String S_SUBJECT = "backgrounder.notification.refresh.subject";
  private static final String S_DATASOURCE_AUTO_SUSPENDED_EXPLANATION = "backgrounder.notification.explanation.refresh.paused.datasource";
  private static final String S_DATASOURCE_AUTO_SUSPENDED_EXPLANATION_ONLINE = "backgrounder.notification.explanation.refresh.paused.datasource.online";
  private static final String S_STATUS_STRING_ID = "backgrounder.notification.paused.status";
  private static final String S_STATUS_STRING_ONLINE_ID = "backgrounder.notification.paused.status.online";

  /**
   * Creates a new helper for building paused refresh notifications.
   *
   * @param localizedStrings the object providing access to localized strings
   * @param app the application configuration
   * @param userService the user service
   * @param alertService the extract refresh alerting service
   * @param object the object that this notification is for
   * @param userId the id of the user whose language is used, or null to use the object's owner
   */
  @SuppressWarnings("WeakerAccess")
  public ExtractJobPausedDatasourceNotificationHelper(ILocalizedStrings localizedStrings, IAppConfig app,
          IUserService userService, IExtractRefreshAlertService alertService,
          IContentItemWithSize object, IAuthorizationService authorizationService,
          ISiteService siteService, IContentUsageService contentUsageService,
          IDataConnectionService dataConnectionService, Integer userId) {

    m_localizedStrings = localizedStrings;
    m_app = app;
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_object = object;
    m_alertService = alertService;
    m_userService = userService;
    m_contentUsageService = contentUsageService;
    m_dataConnectionService = dataConnectionService;

    // Every lookup in the constructor runs as the service-process user, not as the user whose
    // language is chosen.
    IAuthenticatedUser authenticatedUser =
            m_authorizationService.getAuthenticatedServiceProcessUser();

    // The user lookup is passed as a lambda to
    // CheckedExceptionHandler.wrapUserVisibilityException, so the constructor declares no checked
    // exception for it; the owner's system-user id then keys the locale lookup.
    IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authenticatedUser, object.getOwnerId()));
    SystemUserId ownerId = owner.getSystemUser().getSystemUserId();

    // The owner's locale is used only for fetching alerts in buildTemplate, separately from the
    // language the text is written in.
    m_ownerLocale = new Locale(m_userService.getLocaleForSystemUser(ownerId));

    // Get the user language.
    m_languageCode = new LanguageCode(
        m_userService.getLanguageForUser(authenticatedUser,
            userId != null ? userId : object.getOwnerId()));

    // The template gets the same language code, so its fixed labels match the strings set later;
    // for example, with userId null and owner id 42, both use user 42's language.
    m_template = new RefreshPauseNotificationTemplateDatasource(m_localizedStrings, m_languageCode);


    // There won't be any attachments in this notification.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean buildTemplate() {
    // The owner is looked up again here rather than kept from the constructor; it supplies the
    // time zone for dates, the email address in the footer and the id for the settings link.
    IAuthenticatedUser serviceProcessUser =
        m_authorizationService.getAuthenticatedServiceProcessUser();
    IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser,
            m_object.getOwnerId()));

    ISystemUser sysUser = owner.getSystemUser();
    final SystemUserId sysUserId = sysUser.getSystemUserId();

    // The offset and the zone name may each be empty, and both Optionals are passed on to
    // formatDate together with the zone derived from the name.
    Optional<Integer> localTimeZoneOffset =
        m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
    Optional<String> localTimeZoneName =
        m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
    Optional<TimeZone> localTimeZone =
        NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);

    // Asks for at most one alert for this single datasource id in the owner's locale; at least one
    // alert must come back, or alerts.get(0) below throws IndexOutOfBoundsException.
    AlertData alertData = m_alertService.getExtractEventAlertsForDatasources(
        serviceProcessUser, Collections.singletonList(m_object.getId()), 1, m_ownerLocale);

    // Use the most recent alert for the datasource.
    AlertData.Alert alert = alertData.alerts.get(0);

    // The same flag is read again in getSubject, so the title and subject always use the same
    // status key.
    boolean isOnline = m_app.getBool("saas.enabled");

    ISite site = m_siteService.getSite(serviceProcessUser, m_object.getSiteId());

    String title = isOnline ? S_STATUS_STRING_ONLINE_ID : S_STATUS_STRING_ID;

    // The status string is localized first and then substituted as the argument of the title
    // pattern.
    m_template.setContent(ContentKey.TITLE, m_localizedStrings.get(
        ContentKey.TITLE.getLocalizedStringKey(), m_languageCode,
        m_localizedStrings.get(title, m_languageCode)));

    m_template.setContent(ContentKey.SITE_NAME, m_localizedStrings.get(
        ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, site.getName()));

    // The explanation includes the site's refresh inactivity window.
    ContentKey explanationKey = ContentKey.EXPLANATION;
    // The window is the only argument of the explanation pattern; a window of 30 puts 30 into its
    // placeholder.
    int period = m_contentUsageService.getAutoSuspendRefreshInactivityWindow(m_object.getSiteId());
    String explanationDefault = isOnline ? S_DATASOURCE_AUTO_SUSPENDED_EXPLANATION_ONLINE :
        S_DATASOURCE_AUTO_SUSPENDED_EXPLANATION;
    m_template.setContent(explanationKey,
        m_localizedStrings.get(explanationDefault, m_languageCode, period));

    // Puts the generic embedded-datasource name under DATASOURCE_NAME; the same key is set again
    // further down with the object's own name.
    m_template.setContent(ContentKey.DATASOURCE_NAME, getDatasourceName());

    // If the end time has not been specified for some reason, then use current time instead
    // of a null time.
    if (alert.failureTimestampInternal == null) {
      alert.failureTimestampInternal = new Date();
    }

    m_template.setContent(ContentKey.REFRESH_PAUSED_AT_TIME, NotificationTemplate
        .formatDate(alert.failureTimestampInternal, localTimeZoneOffset, localTimeZone));

    // With no successTimestamp, this field gets the localized message NotificationUtils provides
    // for a missing most recent success instead of a formatted date.
    m_template.setContent(ContentKey.LAST_REFRESHED_AT_TIME, alert.successTimestamp != null ?
        NotificationTemplate
            .formatDate(alert.successTimestampInternal, localTimeZoneOffset, localTimeZone) :
            NotificationUtils
                .getMostRecentSuccessNullMessageLocalized(m_app, m_localizedStrings, m_languageCode));

    m_template.setContent(ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get(
        "backgrounder.notification.view.details.datasource", m_languageCode));

    // The link is built from the site's URL namespace and the id of the datasource's first data
    // connection, not from the datasource id itself.
    m_template.setContent(ContentKey.OBJECT_URL, getDatasourceUrl(site, m_object.getId()));
    m_template.setContent(ContentKey.DATASOURCE_NAME, m_localizedStrings.get(
        ContentKey.DATASOURCE_NAME.getLocalizedStringKey(), m_languageCode, m_object.getName()));

    // Set footer notification and unsubscribe links
    m_template.setContent(ContentKey.FOOTER_LINE1, m_localizedStrings
        .get(ContentKey.FOOTER_LINE1.getLocalizedStringKey(), m_languageCode, owner.getEmail()));
    // The settings link points at the owner, the same user whose email address appears in the
    // first footer line.
    m_template.setContent(ContentKey.USER_SETTING_URL, getUserSettingUrl(site, owner.getId()));

    // Set the site homepage URL
    m_template.setContent(ContentKey.SITE_URL,
        UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace()));

    // Returns true on every path that reaches the end.
    return true;
  }

  /**
   * Ignores m_object and returns the same localized text for every datasource.
   */
  private String getDatasourceName() {
    // Generic localized name for an embedded datasource.
    return m_localizedStrings.get("backgrounder.notification.embedded", m_languageCode);
  }


  /**
   * Does not depend on buildTemplate: fills the subject pattern with the object's name and the
   * localized paused status, choosing the online status key when saas.enabled is true.
   */
  @Override
  public String getSubject() {
    boolean isOnline = m_app.getBool("saas.enabled");

    String in_quotes = m_localizedStrings.get(
        isOnline ? S_STATUS_STRING_ONLINE_ID : S_STATUS_STRING_ID, m_languageCode);

    return m_localizedStrings.get(S_SUBJECT, m_languageCode, m_object.getName(), in_quotes);
  }

  /**
   * Renders whatever content buildTemplate has placed in the template.
   */
  @Override
  public String getHtml() throws IOException {
    return m_template.getHtml();
  }

  @Override
  public String getText() {
    return m_template.getText();
  }

  /**
   * Returns a new, empty, modifiable list on each call.
   */
  @Override
  public List<ImageEmailAttachment> getImages() {
    return new ArrayList<>();
  }

  @Override
  public void cleanUp() {}

  /**
   * Resolves the user's fully qualified name and combines it with the canonical URL prefix and the
   * site's URL namespace.
   */
  String getUserSettingUrl(ISite site, Integer userId) {
    String fullyQualifiedUserName = m_userService.getFullyQualifiedName(userId);
    return UrlHelper.getUserSettingUrl(getVizportalUrlPrefix(), site.getUrlNamespace(),
        fullyQualifiedUserName);
  }

  /**
   * The data-connection lookup runs as the service-process user, like the other lookups in this
   * class.
   */
  String getDatasourceUrl(ISite site, Integer datasourceId){

    // Uses the first data connection found for the datasource; its id goes into the link, and a
    // null entry or an empty list gives a null id.
    List<IDataConnection> dataConnections  = m_dataConnectionService.findByDatasourceId(
            m_authorizationService.getAuthenticatedServiceProcessUser(),datasourceId);
    IDataConnection dataConnection = dataConnections.isEmpty() ? null : dataConnections.get(0);
    Integer embeddedDcId = dataConnection == null ? null : dataConnection.getId();

    return UrlHelper
            .getDatasourceUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), embeddedDcId);
  }

  /**
   * Every link in the notification starts from this configured canonical URL.
   */
  private String getVizportalUrlPrefix() {
    return m_app.getString("svcmonitor.notification.smtp.canonical_url");
  }
}
