/*
 * Spring component that produces pre-pause warning emails for workbooks whose extract refreshes
 * are about to be auto-suspended. The outer bean holds the shared services and reads the warning
 * lead time once, replacing negative settings with 3. createNotificationHelper wraps one workbook
 * in an inner NotificationHelper, which fixes the owner's language on creation. Its buildTemplate
 * fills the localized title, explanation lines, workbook and site links and owner footer, and HTML
 * or text is rendered afterwards. The nested PrePauseNotificationTemplate supplies the template
 * resource name and a plain-text body that uses an unformatted link.
 */
package com.elverel.domain.extracts.notifications;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithSize;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Created once by Spring. The lead time it reads at construction is shared by every helper it
 * creates and is not read again by them.
 */
@Component
public class ExtractJobPrePauseWorkbookNotificationHelper {
  private final ILocalizedStrings m_localizedStrings;
  private final IAppConfig m_app;
  private final IUserService m_userService;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;
  private final IContentUsageService m_contentUsageService;

  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final int m_prePauseInterval;

  @Autowired
  public ExtractJobPrePauseWorkbookNotificationHelper(ILocalizedStrings localizedStrings,
                                                      IAppConfig app,
                                                      IUserService userService,
                                                      ISiteService siteService,
                                                      IAuthorizationService authorizationService,
                                                      IContentUsageService contentUsageService) {
    m_localizedStrings = localizedStrings;
    m_app = app;
    m_authorizationService = authorizationService;
    m_siteService = siteService;
    m_userService = userService;
    m_contentUsageService = contentUsageService;

    // If the setting is negative, fall back to a default of 3 days
    int value = m_app.getInt("backgrounder.refresh_extracts.auto_suspend_warning_email_days");
    if (value < 0) {
      m_logger.warn("invalid value of the setting {}: {}", "backgrounder.refresh_extracts.auto_suspend_warning_email_days", value);
      value = 3;
    }
    m_prePauseInterval = value;
  }

  /**
   * Create an instance of an email helper for a given object
   */
  public INotificationHelper createNotificationHelper(IContentItemWithSize object) {
    // Each call creates a fresh helper, and with it a new owner lookup and language lookup. The
    // workbook type check runs in that helper's constructor.
    return new NotificationHelper(object);
  }

  /**
   * Non-static inner class: it reads the outer bean's services and m_prePauseInterval directly, so
   * instances come from createNotificationHelper.
   */
  private class NotificationHelper implements INotificationHelper {

    private final IContentItemWithSize m_object;
    private final LanguageCode m_languageCode;
    private final NotificationTemplate m_template;

    /**
     * Constructor
     *
     * @param object the object that this email notification is about. Must not be null, and
     * must be a Workbook.
     */
    NotificationHelper(IContentItemWithSize object) {
      // A non-workbook is rejected with IllegalArgumentException before any lookup runs; a null
      // object throws NullPointerException at getType.
      Preconditions.checkArgument(object.getType() == ContentType.WORKBOOK);
      m_object = object;
      // The owner is resolved through the site's service process user only to choose the email
      // language; buildTemplate repeats the lookup for the email address and id.
      IUser owner = CheckedExceptionHandler
          .wrapUserVisibilityException(
              () -> m_userService.getUserForId(
                  m_authorizationService.getAuthenticatedServiceProcessUser(object.getSiteId()),
                  object.getOwnerId()));
      SystemUserId ownerId = owner.getSystemUser().getSystemUserId();
      m_languageCode = new LanguageCode(
          m_userService.getLanguageForSystemUser(ownerId));
      m_template = new PrePauseNotificationTemplate(m_localizedStrings, m_languageCode);

    }

    /**
     * Sets the template's content keys from the workbook, its site and its owner; getHtml and
     * getText render only what this has set, so it must run first. It returns true on every path
     * that completes.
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

      // saas.enabled selects the .online string variants here and in getSubject.
      boolean isOnline = m_app.getBool("saas.enabled");

      m_template.setContent(NotificationTemplate.ContentKey.TITLE, m_localizedStrings.get(
          "backgrounder.notification.prepause.title",
          m_languageCode));

      int inactivityWindow = m_contentUsageService
          .getAutoSuspendRefreshInactivityWindow(m_object.getSiteId());
      String stringIdLine1 = isOnline
          ? "backgrounder.notification.prepause.explanation_line1.online"
          : "backgrounder.notification.prepause.explanation_line1";
      m_template.setContent(NotificationTemplate.ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE1,
          m_localizedStrings.get(stringIdLine1, m_languageCode, inactivityWindow));

      String stringIdLine2 = isOnline
          ? "backgrounder.notification.prepause.explanation_line2.online"
          : "backgrounder.notification.prepause.explanation_line2";
      m_template.setContent(NotificationTemplate.ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE2,
          m_localizedStrings.get(stringIdLine2, m_languageCode, inactivityWindow - m_prePauseInterval));

      // Wrap the explanation link in an html anchor tag and use it as the argument
      // for the link explanation line.
      String link = m_localizedStrings.get("backgrounder.notification.prepause.explanation_link",
          m_languageCode);
      // The localized link text is both the href and the visible text of the anchor.
      String formattedLink = String.format("<a href=\"%s\">%s</a>", link, link);
      m_template.setContent(NotificationTemplate.ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE3,
          m_localizedStrings.get("backgrounder.notification.prepause.explanation_line3",
              m_languageCode, formattedLink));

      m_template.setContent(NotificationTemplate.ContentKey.CONTENT_NAME_PROMPT,
          m_localizedStrings.get("backgrounder.notification.table.workbook", m_languageCode));

      m_template.setContent(NotificationTemplate.ContentKey.WORKBOOK_NAME,
          m_object.getName());

      m_template.setContent(NotificationTemplate.ContentKey.SITE_NAME,
          m_localizedStrings.get("backgrounder.notification.site", m_languageCode, site.getName()));
      m_template.setContent(NotificationTemplate.ContentKey.SITE_URL,
          UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace()));
      // The workbook's views page is built straight from the workbook id; unlike getDatasourceUrl,
      // no connection lookup is needed.
      m_template
          .setContent(NotificationTemplate.ContentKey.OBJECT_URL,
              UrlHelper.getWorkbookViewsUrl(getVizportalUrlPrefix(), site.getUrlNamespace(), m_object.getId()));

      m_template.setContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT,
              m_localizedStrings.get("backgrounder.notification.prepause.go_to_workbook",
                      m_languageCode));

      // The footer string is keyed by FOOTER_LINE1's own localized key and is filled with the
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
      // Needs only the language fixed in the constructor and the workbook name, so it works
      // whether or not buildTemplate has run.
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
     * Returns a new empty list on each call.
     */
    @Override
    public List<ImageEmailAttachment> getImages() {
      // There are no images for this email
      return new ArrayList<>();
    }

    /**
     * Does nothing; the helper holds only final fields set at construction.
     */
    @Override
    public void cleanUp() {

    }

    /**
     * Combines the canonical URL, the site namespace and the owner's fully qualified name (looked
     * up by user id) into the settings link.
     */
    private String getUserSettingUrl(ISite site, Integer userId) {
      String fullyQualifiedName = m_userService.getFullyQualifiedName(userId);
      return UrlHelper.getUserSettingUrl(
          getVizportalUrlPrefix(),
          site.getUrlNamespace(),
          fullyQualifiedName);
    }

    /**
     * The canonical URL setting is read on every call rather than cached.
     */
    private String getVizportalUrlPrefix() {
      return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }
  }

  /**
   * Static nested class, so it cannot reach the outer bean; the strings and language it needs for
   * getText are passed in.
   */
  private static class PrePauseNotificationTemplate extends NotificationTemplate {
    private static final String TEMPLATE_NAME = "emailTemplates/autoSuspendRefreshNotificationTemplate.html";
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_languageCode;

    public PrePauseNotificationTemplate(
        ILocalizedStrings localizedStrings,
        LanguageCode languageCode
    ) {
      super(localizedStrings, languageCode);
      m_localizedStrings = localizedStrings;
      m_languageCode = languageCode;
    }

    /**
     * Returns the fixed HTML template resource path.
     */
    public String getTemplateResourceFile() {
      return TEMPLATE_NAME;
    }

    /**
     * Get the plain text version of this template.
     *
     * @return the plain text version
     */
    @Override
    public String getText() {
      // Uses the platform line separator, so the text body's line endings follow the host system.
      String ls = System.getProperty("line.separator");

      // Use the plain explanation link as the argument for the link explanation line.
      String link = m_localizedStrings.get("backgrounder.notification.prepause.explanation_link",
          m_languageCode);
      String line3 = m_localizedStrings.get("backgrounder.notification.prepause.explanation_line3",
          m_languageCode, link);

      // The text body holds only the title, the three explanation lines, and the prompt with the
      // object URL; the site name, footer and settings link are left out of it.
      return
          getContent(ContentKey.TITLE)                                    + ls +
              getContent(ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE1)   + ls +
              getContent(ContentKey.AUTO_SUSPEND_REFRESH_EXPLANATION_LINE2)   + ls +
              line3                                                           + ls +
              getContent(ContentKey.VIEW_DETAIL_PROMPT) + ": "                + getContent(ContentKey.OBJECT_URL);
    }
  }
}
