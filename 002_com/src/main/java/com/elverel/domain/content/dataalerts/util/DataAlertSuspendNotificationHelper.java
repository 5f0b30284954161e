/*
 * Builds the email sent when a data alert is suspended. The constructor resolves the alert's
 * creator and that user's language. buildTemplate then fills a
 * DataAlertSuspendNotificationTemplate with localized text and HTML-escaped values. The subject is
 * localized directly, while getHtml and getText hand off to the template, so buildTemplate must
 * run before them for the alert, view, time and URL values to be present. Each instance is tied to
 * one alert, one site and the alert's creator, whose language, time zone and email address shape
 * the message.
 */
package com.elverel.domain.content.dataalerts.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.util.DataAlertSuspendNotificationTemplate.DataAlertSuspendContentKey;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

public class DataAlertSuspendNotificationHelper implements INotificationHelper {
  public DataAlertSuspendNotificationHelper(ILocalizedStrings localizedStrings,
                                             String vizportalUrlPrefix,
                                             IUserService userService,
                                             ISiteService siteService,
                                             IAuthorizationService authorizationService,
                                             ISite site,
                                             DataAlert dataAlert,
                                             String viewName,
                                             String viewUrl,
                                             String myContentUrl,
                                             String helpLinkAlertSuspend) {
    m_helpUrl = helpLinkAlertSuspend;
    m_localizedStrings = localizedStrings;
    m_vizportalUrlPrefix = vizportalUrlPrefix;
    m_userService = userService;
    m_siteService = siteService;
    m_authorizationService = authorizationService;
    m_site = site;
    m_dataAlert = dataAlert;
    // The creator is looked up on behalf of the authenticated service process user, not a
    // signed-in user, and the call goes through
    // CheckedExceptionHandler.wrapUserVisibilityException before its result is cast to IUser.
    m_user = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                                          m_dataAlert.getCreatorId()));
    // m_user must be assigned before this line, because the language comes from the creator's
    // system user, and the template below is built with that language, so this order cannot
    // change.
    m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(m_user.getSystemUser().getSystemUserId()));
    m_template = new DataAlertSuspendNotificationTemplate(localizedStrings, m_languageCode);
    m_viewName = viewName;
    m_viewUrl = viewUrl;
    m_myContentUrl = myContentUrl;
  }

  /**
   * Retrieves the subject line to be used.
   */
  @Override
  public String getSubject() {
    final String subjectKey = SUSPEND_SUBJECT_KEY;
    // The alert title is the format argument of the localized subject string, so the same key
    // yields a different subject per alert.
    return m_localizedStrings.get(subjectKey, m_languageCode, m_dataAlert.getTitle());
  }

  @Override
  public String getHtml() throws IOException {
    // Delegates to m_template, whose alert, view, time and URL keys are set only in buildTemplate.
    return m_template.getHtml();
  }

  @Override
  public String getText() {
    return m_template.getText();
  }

  /**
   * Returns a list of image attachments, if any.
   *
   * @return List of ImageEmailAttachments.
   */
  public List<ImageEmailAttachment> getImages() {
    // A new empty list is returned on each call, since this notification carries no images.
    return new ArrayList<ImageEmailAttachment>();
  }

  /**
   * To perform any additional clean up operation
   */
  public void cleanUp() {
  }

  @Override
  public boolean buildTemplate() {
    // Offset and zone name are both looked up for the creator and may be empty. The zone is
    // resolved from the name, and both go to formatDate below.
    SystemUserId sysUserId = m_user.getSystemUser().getSystemUserId();
    Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
    Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
    Optional<TimeZone> localTimeZone = getUserLocalTimeZone(localTimeZoneName);

    m_template.setContent(NotificationTemplate.ContentKey.TITLE, m_localizedStrings.get(SUSPEND_TITLE_KEY, m_languageCode, m_dataAlert.getTitle()));
    // Only the title argument is escaped, not the localized text around it. An escaped "A&B"
    // becomes "A&amp;B" inside the status sentence.
    m_template.setContent(DataAlertSuspendContentKey.ESCAPED_TITLE, m_localizedStrings.get(SUSPEND_TITLE_KEY, m_languageCode, StringEscapeUtils.escapeHtml(m_dataAlert.getTitle())));
    // As with the title, the site name is stored twice: once raw, and once with only the name
    // argument HTML-escaped.
    m_template.setContent(NotificationTemplate.ContentKey.SITE_NAME, m_localizedStrings.get(NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, m_site.getName()));
    m_template.setContent(DataAlertSuspendContentKey.ESCAPED_SITE_NAME, m_localizedStrings.get(NotificationTemplate.ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, StringEscapeUtils.escapeHtml(m_site.getName())));
    m_template.setContent(DataAlertSuspendContentKey.ALERT_NAME, m_dataAlert.getTitle());
    m_template.setContent(DataAlertSuspendContentKey.ESCAPED_ALERT_NAME, StringEscapeUtils.escapeHtml(m_dataAlert.getTitle()));
    m_template.setContent(DataAlertSuspendContentKey.VIEW_NAME, m_viewName);
    m_template.setContent(DataAlertSuspendContentKey.ESCAPED_VIEW_NAME, StringEscapeUtils.escapeHtml(m_viewName));
    m_template.setContent(DataAlertSuspendContentKey.VIEW_URL, m_viewUrl);

    m_template.setContent(NotificationTemplate.ContentKey.FAILED_AT_PROMPT, m_localizedStrings.get(SUSPEND_TIME_KEY, m_languageCode));
    // The time shown is the alert's last-checked time, formatted with the creator's offset and
    // zone.
    m_template.setContent(NotificationTemplate.ContentKey.FAILED_AT_TIME, NotificationTemplate.formatDate(m_dataAlert.getLastChecked(), localTimeZoneOffset, localTimeZone));
    // The footer string takes the creator's email address as its argument.
    m_template.setContent(NotificationTemplate.ContentKey.FOOTER_LINE1, m_localizedStrings.get(SUSPEND_FOOTER_KEY, m_languageCode, m_user.getEmail()));
    m_template.setContent(NotificationTemplate.ContentKey.SITE_URL, getSiteUrl(m_site));
    m_template.setContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT, m_localizedStrings.get(SUSPEND_VIEW_ALERTS, m_languageCode));
    m_template.setContent(DataAlertSuspendContentKey.VIEW_ALERTS_URL, m_myContentUrl);
    String myContentLabel = m_localizedStrings.get(SUSPEND_MY_CONTENT_LABEL, m_languageCode);
    // The explanation string receives two arguments in this order: the My Content URL, then its
    // localized label.
    m_template.setContent(NotificationTemplate.ContentKey.EXPLANATION, m_localizedStrings.get(SUSPEND_EXPLANATION_KEY, m_languageCode, m_myContentUrl, myContentLabel));
    m_template.setContent(DataAlertSuspendContentKey.LEARN_MORE_URL, m_helpUrl);

    // Always returns true, since no step here reports failure.
    return true;
  }

  /**
   * Resolves the user's local time zone from its name.
   */
  Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName) {
    return NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);
  }

  /**
   * Returns the Site URL.
   */
  String getSiteUrl(final ISite site) {
    // Joins the configured URL prefix with the site's URL namespace through UrlHelper.
    return UrlHelper.getSiteUrl(getVizportalUrlPrefix(), site.getUrlNamespace());
  }

  private String getVizportalUrlPrefix() {
    return m_vizportalUrlPrefix;
  }

  /**
   * Holds every content value from buildTemplate until getHtml or getText reads it.
   */
  private final DataAlertSuspendNotificationTemplate m_template;
  private final ILocalizedStrings m_localizedStrings;
  private final LanguageCode m_languageCode;
  private final String m_vizportalUrlPrefix;
  private final IUserService m_userService;
  private final ISiteService m_siteService;
  private final IAuthorizationService m_authorizationService;
  private final DataAlert m_dataAlert;
  private final IUser m_user;
  private final ISite m_site;
  private final String m_viewName;
  private final String m_viewUrl;
  private final String m_myContentUrl;
  private final String m_helpUrl;
  /**
   * Keys into m_localizedStrings. Several take format arguments supplied in buildTemplate, such as
   * the alert title for the subject and status lines.
   */
  private static final String SUSPEND_EXPLANATION_KEY = "dataalerts.failure.suspend.email.explanation";
  private static final String SUSPEND_SUBJECT_KEY = "dataalerts.failure.suspend.email.subject";
  private static final String SUSPEND_TITLE_KEY = "dataalerts.failure.suspend.email.status";
  private static final String SUSPEND_TIME_KEY = "dataalerts.failure.suspend.time";
  private static final String SUSPEND_FOOTER_KEY = "dataalerts.failure.suspend.email.footer";
  private static final String SUSPEND_VIEW_ALERTS = "dataalerts.failure.suspend.view.alerts";
  private static final String SUSPEND_MY_CONTENT_LABEL = "dataalerts.failure.suspend.email.view.name.my.content";
}
