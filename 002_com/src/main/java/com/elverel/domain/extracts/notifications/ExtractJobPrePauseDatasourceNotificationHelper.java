/*
 * Builds the localized warning email sent to a data source's owner before its extract refreshes
 * are auto-suspended. The constructor resolves the owner through the site's service process user
 * and fixes the email language from the owner's system user. It then creates the template and
 * reads the warning lead time from configuration, replacing negative values with 3. buildTemplate
 * fills the template's content keys with the title and explanation lines (chosen by the
 * saas.enabled flag), the name prompts, the site and data source links, and the owner footer.
 * getHtml and getText render that content afterwards, so buildTemplate must run before them.
 */
package com.elverel.domain.extracts.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.usage.IContentUsageService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance covers one content item, and the language and lead time are fixed at construction.
 * A later change to the owner's language or to the setting does not reach an existing instance.
 */
public class ExtractJobPrePauseDatasourceNotificationHelper implements INotificationHelper {
  private final IAppConfig m_app;
  private final ILocalizedStrings m_localizedStrings;
  private final NotificationTemplate m_template;
  private final LanguageCode m_languageCode;
  private final IUserService m_userService;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;
  private final IContentUsageService m_contentUsageService;
  private final IDataConnectionService m_dataConnectionService;
  /**
   * The content item the email describes; its site id, owner id, name and id feed the lookups and
   * text below.
   */
  private final IContentItemWithSize m_object;

  private final int m_prePauseInterval;

  public ExtractJobPrePauseDatasourceNotificationHelper(
      ILocalizedStrings localizedStrings,
      IAppConfig app,
      IUserService userService,
      IContentItemWithSize object,
      IAuthorizationService authorizationService,
      ISiteService siteService,
      IContentUsageService contentUsageService,
      IDataConnectionService dataConnectionService
  ) {
    m_localizedStrings = localizedStrings;
    m_app = app;
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_object = object;
    m_userService = userService;
    m_contentUsageService = contentUsageService;
    m_dataConnectionService = dataConnectionService;
    // The owner is looked up here only to learn the owner's language; buildTemplate repeats the
    // lookup to get the email address and id.
    IUser owner = CheckedExceptionHandler
        .wrapUserVisibilityException(
            () -> m_userService.getUserForId(
                m_authorizationService.getAuthenticatedServiceProcessUser(object.getSiteId()),
                object.getOwnerId()));
    SystemUserId ownerId = owner.getSystemUser().getSystemUserId();
    // The language comes from the owner's system user, so the email is written in the owner's
    // language whoever triggers it.
    m_languageCode = new LanguageCode(
        m_userService.getLanguageForSystemUser(ownerId));
    // The template gets the same language, so its own localized parts match the content set in
    // buildTemplate.
    m_template = new PrePauseNotificationTemplateDatasource(localizedStrings, m_languageCode);

    // If the setting is negative, fall back to a default of 3 days
    int value = m_app.getInt("backgrounder.refresh_extracts.auto_suspend_warning_email_days");
    if (value < 0) {
      Logger logger = LoggerFactory.getLogger(getClass());
      logger.warn("invalid value of the setting {}: {}",
          "backgrounder.refresh_extracts.auto_suspend_warning_email_days", value);
      value = 3;
    }

    m_prePauseInterval = value;
  }

  /**
   * Sets the template's content keys from the object, its site and its owner; getHtml and getText
   * render only what this has set. It returns true on every path that completes, and lookup
   * failures surface as exceptions.
   */
  @Override
  public boolean buildTemplate() {
    // Grab a service account user on the object's site
    int siteId = m_object.getSiteId();
    IAuthenticatedUser serviceProcessUser = m_authorizationService
        .getAuthenticatedServiceProcessUser(siteId);
    ISite site = m_siteService.getSite(serviceProcessUser, siteId);
    IUser owner = CheckedExceptionHandler
        .wrapUserVisibilityException(
            () -> m_userService.getUserForId(serviceProcessUser, m_object.getOwnerId()));

    // saas.enabled selects the .online variants of the explanation strings; getSubject reads the
    // same flag for the subject.
    boolean isOnline = m_app.getBool("saas.enabled");

    m_template.setContent(NotificationTemplate.ContentKey.TITLE, m_localizedStrings.get(
        "backgrounder.notification.prepause.title",
        m_languageCode));

    int inactivityWindow = m_contentUsageService
        .getAutoSuspendRefreshInactivityWindow(m_object.getSiteId());
    String stringIdLine1 =
        isOnline ? "backgrounder.notification.prepause.explanation_line1.datasource.online"
            : "backgrounder.notification.prepause.explanation_line1.datasource";
    m_template.setContent(NotificationTemplate.ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE1,
        m_localizedStrings.get(stringIdLine1, m_languageCode, inactivityWindow));

    String stringIdLine2 =
        isOnline ? "backgrounder.notification.prepause.explanation_line2.datasource.online"
            : "backgrounder.notification.prepause.explanation_line2.datasource";
    m_template.setContent(NotificationTemplate.ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE2,
        m_localizedStrings.get(stringIdLine2, m_languageCode, inactivityWindow - m_prePauseInterval));

    // Wrap the explanation link in an html anchor tag and use it as the argument
    // for the link explanation line.
    String link = m_localizedStrings.get("backgrounder.notification.prepause.explanation_link",
        m_languageCode);
    // The same localized text serves as both href and anchor text, so the link shows its own
    // address.
    String formattedLink = String.format("<a href=\"%s\">%s</a>", link, link);
    m_template.setContent(NotificationTemplate.ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE3,
        m_localizedStrings.get("backgrounder.notification.prepause.explanation_line3",
            m_languageCode, formattedLink));

    m_template.setContent(NotificationTemplate.ContentKey.CONTENT_NAME_PROMPT,
        m_localizedStrings.get("backgrounder.notification.table.datasource", m_languageCode));

    // The object's name goes in raw, not through a localized string.
    m_template.setContent(NotificationTemplate.ContentKey.DATASOURCE_NAME,
                          m_object.getName());

    m_template.setContent(NotificationTemplate.ContentKey.SITE_NAME,
        m_localizedStrings.get("backgrounder.notification.site", m_languageCode, site.getName()));
    // Site and object URLs both start from the canonical URL setting read by
    // getVizportalUrlPrefix.
    m_template.setContent(NotificationTemplate.ContentKey.SITE_URL,
        UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace()));
    m_template.setContent(NotificationTemplate.ContentKey.OBJECT_URL,
        getDatasourceUrl(site, m_object.getId()));

    m_template.setContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT,
        m_localizedStrings.get("backgrounder.notification.prepause.go_to_datasource",
        m_languageCode));

    // The footer text is looked up by the key carried on FOOTER_LINE1 and is filled with the
    // owner's email address.
    m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1,
        m_localizedStrings.get(NotificationTemplate.ContentKey.FOOTER_LINE1.getLocalizedStringKey(),
            m_languageCode, owner.getEmail()));
    m_template.setContent(
        NotificationTemplate.ContentKey.USER_SETTING_URL,
        getUserSettingUrl(site, owner.getId()));
    return true;
  }

  /**
   * @return The subject for the email to be sent
   */
  @Override
  public String getSubject() {
    // The subject does not depend on buildTemplate; it needs only the language fixed in the
    // constructor and the object's name.
    boolean isOnline = m_app.getBool("saas.enabled");
    String subjectStringId = isOnline
        ? "backgrounder.notification.prepause.subject.online"
        : "backgrounder.notification.prepause.subject";
    return m_localizedStrings.get(subjectStringId, m_languageCode, m_object.getName());
  }

  @Override
  public String getHtml() throws IOException {
    return m_template.getHtml();
  }

  @Override
  public String getText() {
    return m_template.getText();
  }

  /**
   * Returns a new empty list on each call, so a caller that changes it affects no later call.
   */
  @Override
  public List<ImageEmailAttachment> getImages() {
    // There are no images for this email
    return new ArrayList<>();
  }

  /**
   * Does nothing; all fields are final and set in the constructor, so there is nothing to reset.
   */
  @Override
  public void cleanUp() {

  }

  /**
   * Combines the canonical URL, the site's URL namespace and the fully qualified name looked up by
   * user id into the owner's settings link.
   */
  private String getUserSettingUrl(ISite site, Integer userId) {
    String fullyQualifiedName = m_userService.getFullyQualifiedName(userId);
    return UrlHelper.getUserSettingUrl(
        getVizportalUrlPrefix(),
        site.getUrlNamespace(),
        fullyQualifiedName);
  }

  /**
   * Package-private. The link uses the first data connection the lookup returns; when there is
   * none, a null connection id is passed to UrlHelper.getDatasourceUrl. The lookup uses the
   * service process user overload that takes no site id.
   */
  String getDatasourceUrl(ISite site, Integer datasourceId) {
    // Use the first data connection found for the datasource
    List<IDataConnection> dataConnections = m_dataConnectionService
        .findByDatasourceId(
            m_authorizationService.getAuthenticatedServiceProcessUser(), datasourceId);
    IDataConnection dataConnection = dataConnections.isEmpty() ? null : dataConnections.get(0);
    Integer dataConnectionId = dataConnection == null ? null : dataConnection.getId();
    return UrlHelper.getDatasourceUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), dataConnectionId);
  }

  /**
   * Read from configuration on every call rather than held in a field.
   */
  private String getVizportalUrlPrefix() {
    return m_app.getString("svcmonitor.notification.smtp.canonical_url");
  }
}
