/*
 * Builds the email sent when a subscription job is suspended, for either a subscriber or an admin.
 * The constructor does every lookup eagerly: the recipient's locale and language, the localized
 * error and title, and the target workbook or view. Those lookups, and the owner's name, run as
 * the site's service process user, and the constructor also chooses one of two templates.
 * buildTemplate then copies these values into the SubscriptionJobSuspendedNotificationTemplate,
 * along with site details, the suspension time in the creator's time zone, and subscriber- or
 * admin-specific wording. Call buildTemplate before getHtml or getText, because those only render
 * what it set; getSubject works right after construction.
 */
package com.elverel.domain.subscription.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.core.util.NotificationTemplate.ContentKey;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscription.TargetType;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.util.SubscriptionJobSuspendedNotificationTemplate.SubscriptionJobSuspendedContentKey;
import com.elverel.domain.subscription.util.SubscriptionJobSuspendedNotificationTemplate.SubscriptionJobSuspendedTemplate;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities to build the Subscription Job Suspended Notification template
 */
public class SubscriptionJobSuspendedNotificationHelper implements INotificationHelper
{
    private Logger m_logger = LoggerFactory.getLogger(SubscriptionJobSuspendedNotificationHelper.class);

    /**
     * Created at the end of the constructor and filled only by buildTemplate; getHtml and getText
     * read it, so their output depends on buildTemplate having run first.
     */
    private final SubscriptionJobSuspendedNotificationTemplate m_template;
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_languageCode;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final ISubscriptionService m_subscriptionService;
    private final IWorkbookService m_workbookService;
    private final Locale m_subscriberLocale;
    /**
     * Chooses the subscriber or admin wording for the title, suspended info and email reason, and
     * whether VISIBLE_FOR_ADMIN gets set.
     */
    private final boolean m_isSubscriber; // false for admins

    private final String m_workbookSubscriptionsUrl;
    private final String m_accountSettingsLink;
    private final String m_errorMessage;
    private final String m_contentName;
    private final String m_contentLink;
    private final String m_ownerName;
    private final Date m_suspendedTime;

    /**
     * The plain title is the subject line and TITLE content. The escaped one is built from the
     * same localized pattern, but only the subject argument is HTML-escaped.
     */
    private final String m_statusString;
    private final String m_escapedStatusString;

    private final ISubscription m_subscription;
    private final ISite m_site;

    /**
     * Throws out of the constructor if any lookup fails, because nothing is deferred. It requires
     * the recipient to have a system user and the subscription target to resolve to a workbook or
     * view.
     */
    public SubscriptionJobSuspendedNotificationHelper(ILocalizedStrings localizedStrings,
                                                      IAppConfig app,
                                                      IUserService userService,
                                                      IAuthorizationService authorizationService,
                                                      ISite site,
                                                      ISubscriptionService subService,
                                                      IWorkbookService workbookService,
                                                      Date suspendedTime,
                                                      ISubscription subscription,
                                                      ISubscriptionErrorResult errorResult,
                                                      IUser recipient,
                                                      boolean isSubscriber)
    {

        m_localizedStrings = localizedStrings;
        m_app = app;
        m_userService = userService;
        m_authorizationService = authorizationService;
        m_subscriptionService = subService;
        m_workbookService = workbookService;
        m_suspendedTime = suspendedTime;
        m_subscription = subscription;
        m_site = site;

        // The workbook, view and owner lookups below run as this service process user for the
        // subscription's site, not as the recipient.
        final IAuthenticatedUser systemUser = m_authorizationService.getAuthenticatedServiceProcessUser(subscription.getSiteId());

        m_isSubscriber = isSubscriber;

        ISystemUser recipientSystemUser = recipient.getSystemUser();
        // Combines the configured canonical URL, the site namespace and the recipient's fully
        // qualified name.
        m_accountSettingsLink = UrlHelper.getUserSettingUrl(getVizportalUrlPrefix(), site.getUrlNamespace(),
                m_userService.getFullyQualifiedName(recipient.getId()));

        // locale and language of the recipient
        m_subscriberLocale = new Locale(m_userService.getLocaleForSystemUser(recipientSystemUser.getSystemUserId()));
        // Every localized string after this point uses this language code, so this line must stay
        // ahead of them.
        m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(recipientSystemUser.getSystemUserId()));

        // A null error result is treated as a manual suspension and gets the manualSuspension
        // message. Otherwise the error type supplies its own external message key.
        if(errorResult == null){
            m_errorMessage = m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.error.manualSuspension",
                                                                                m_languageCode);
        } else {
            m_errorMessage = m_localizedStrings.get(errorResult.getSubscriptionErrorType().getExternalErrorMessageKey(), m_languageCode);
        }


        // Example: for the subject "Q&A", the escaped title receives "Q&amp;A" as its argument,
        // while the plain title receives "Q&A".
        if (m_isSubscriber) {
            m_statusString = m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.title.subscriber",
                                                            m_languageCode, m_subscription.getSubject());
            m_escapedStatusString = m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.title.subscriber",
                                                                    m_languageCode, StringEscapeUtils.escapeHtml(m_subscription.getSubject()));
        } else {
            m_statusString = m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.title.admin",
                                                            m_languageCode, m_subscription.getSubject());
            m_escapedStatusString = m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.title.admin",
                                                                    m_languageCode, StringEscapeUtils.escapeHtml(m_subscription.getSubject()));
        }

        // Both branches below assign workbookId, so this initial value is always overwritten.
        int workbookId = -999;
        IWorkbook workbook;

        // For a workbook target, the target id is the workbook id and the link goes to its views
        // page. Any other target type is treated as a view: the workbook comes from the view, and
        // the link uses the view's sheet id plus the workbook's repository URL.
        if (subscription.getTargetType() == TargetType.WORKBOOK) {
            workbookId = subscription.getTargetId();
            workbook = m_workbookService.getWorkbook(systemUser, workbookId);
            m_contentName = workbook.getName();
            m_contentLink = UrlHelper.getWorkbookViewsUrl(getVizportalUrlPrefix(), m_site.getUrlNamespace(), workbookId);
        } else {
            IView view = m_workbookService.getView(systemUser, subscription.getTargetId());
            workbookId = view.getWorkbookId();
            m_contentName = view.getName();
            workbook = m_workbookService.getWorkbook(systemUser, workbookId);
            m_contentLink = UrlHelper.getViewUrl(getVizportalUrlPrefix(), m_site.getUrlNamespace(), view.getSheetId(),
                                                  workbook.getRepositoryUrl());
        }

        // Uses the workbook id from either branch, so a view subscription links to its parent
        // workbook's subscription page.
        m_workbookSubscriptionsUrl = m_subscriptionService.createManageWorkbookSubscriptionsLink(m_site.getId(), workbookId);

        // The lambda captures workbook, which compiles only because workbook is assigned exactly
        // once on each path and is therefore effectively final. A second assignment would break
        // this line.
        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(systemUser, workbook.getOwnerId()));
        m_ownerName = owner.getSystemUser().getFriendlyName();

        SubscriptionJobSuspendedTemplate template;
        // Manual suspensions (null result) and the
        // MULTIPLE_EXTRACTS_FOR_EXTRACT_REFRESH_SUBSCRIPTION error share the manual template,
        // which omits the troubleshooting lines in getText. Every other error type uses the
        // standard template.
        if(errorResult == null
           || errorResult.getSubscriptionErrorType() == ISubscriptionErrorResult.SubscriptionErrorType.MULTIPLE_EXTRACTS_FOR_EXTRACT_REFRESH_SUBSCRIPTION){
            template = SubscriptionJobSuspendedTemplate.MANUALLY_SUSPENDED_JOB_TEMPLATE;
        } else {
            template = SubscriptionJobSuspendedTemplate.JOB_SUSPENDED_EMAIL_TEMPLATE;
        }

        m_template = new SubscriptionJobSuspendedNotificationTemplate(localizedStrings, m_languageCode, template);
    }

    /**
     * Always returns true. Time zone data comes from the subscription's creator, not the
     * recipient, and that creator is looked up through the service process user obtained without a
     * site id.
     */
    @Override
    public boolean buildTemplate() {
        // Get the user's local timezone name and offset
        final SystemUserId sysUserId = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), m_subscription.getCreatorId()).getSystemUser().getSystemUserId());
        // Offset and name are each optional; formatDate receives both, together with the resolved
        // zone.
        Optional<Integer> localTimeZoneOffset = m_userService.getLocalTimeZoneOffsetForSystemUser(sysUserId);
        Optional<String> localTimeZoneName = m_userService.getLocalTimeZoneNameForSystemUser(sysUserId);
        Optional<TimeZone> userTimeZone = getUserLocalTimeZone(localTimeZoneName);

        m_template.setContent(SubscriptionJobSuspendedContentKey.TITLE, m_statusString);
        m_template.setContent(SubscriptionJobSuspendedContentKey.ESCAPED_TITLE, m_escapedStatusString);

        // The URL and both site-name strings come from the site itself, not from values cached by
        // the constructor.
        m_template.setContent(ContentKey.SITE_URL, UrlHelper.getSiteUrl(getVizportalUrlPrefix(), m_site.getUrlNamespace()));
        m_template.setContent(ContentKey.SITE_NAME, m_localizedStrings.get(ContentKey.SITE_NAME.getLocalizedStringKey(), m_languageCode, m_site.getName()));
        // Same localized key pattern as SITE_NAME, but the site name argument is HTML-escaped
        // first.
        m_template.setContent(SubscriptionJobSuspendedContentKey.ESCAPED_SITE_NAME, m_localizedStrings.get(SubscriptionJobSuspendedContentKey.ESCAPED_SITE_NAME.getLocalizedStringKey(), m_languageCode, StringEscapeUtils.escapeHtml(m_site.getName())));

        if (m_isSubscriber) {
            m_template.setContent(SubscriptionJobSuspendedContentKey.SUSPENDED_INFO, m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.suspended.info.subscriber", m_languageCode));
        } else {
            m_template.setContent(SubscriptionJobSuspendedContentKey.SUSPENDED_INFO, m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.suspended.info.admin", m_languageCode));
        }

        m_template.setContent(SubscriptionJobSuspendedContentKey.WORKBOOK_SUBSCRIPTIONS_LINK, m_workbookSubscriptionsUrl);
        m_template.setContent(SubscriptionJobSuspendedContentKey.ERROR_MESSAGE, m_errorMessage);
        m_template.setContent(SubscriptionJobSuspendedContentKey.SUBSCRIPTION_NAME, m_subscription.getSubject());
        // The subject is escaped here on each call, while the escaped title was prepared in the
        // constructor.
        m_template.setContent(SubscriptionJobSuspendedContentKey.ESCAPED_SUBSCRIPTION_NAME, StringEscapeUtils.escapeHtml(m_subscription.getSubject()));

        // Matches the constructor's target-type branch, so the label ("workbook" or "view"
        // wording) agrees with the content name and link.
        if (m_subscription.getTargetType() == TargetType.WORKBOOK) {
            m_template.setContent(SubscriptionJobSuspendedContentKey.CONTENT_LABEL, m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.workbook", m_languageCode));
        } else {
            m_template.setContent(SubscriptionJobSuspendedContentKey.CONTENT_LABEL, m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.view", m_languageCode));
        }

        m_template.setContent(SubscriptionJobSuspendedContentKey.CONTENT_LINK, m_contentLink);
        m_template.setContent(SubscriptionJobSuspendedContentKey.CONTENT_NAME, m_contentName);
        m_template.setContent(SubscriptionJobSuspendedContentKey.ESCAPED_CONTENT_NAME, StringEscapeUtils.escapeHtml(m_contentName));

        m_template.setContent(SubscriptionJobSuspendedContentKey.WORKBOOK_OWNER_NAME, m_ownerName);
        // Formatted like Date.toString, for example "Mon Mar 04 10:15:00 UTC 2024", in the user's
        // time zone when one is known, else at the user's offset, else in UTC.
        m_template.setContent(SubscriptionJobSuspendedContentKey.SUSPENSION_DATE_TIMESTAMP, NotificationTemplate.formatDate(m_suspendedTime, localTimeZoneOffset, userTimeZone, "EEE MMM dd HH:mm:ss zzz yyyy"));

        // Only subscribers get VISIBLE_FOR_ADMIN, set to the same class literal the template
        // declares as INVISIBLE_HTML_CLASS. The admin branch leaves that key unset.
        if (m_isSubscriber) {
            m_template.setContent(SubscriptionJobSuspendedContentKey.EMAIL_REASON, m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.email.reason.subscriber", m_languageCode));
            m_template.setContent(SubscriptionJobSuspendedContentKey.VISIBLE_FOR_ADMIN, "hide-admin-unsubscribe");
        } else {
            m_template.setContent(SubscriptionJobSuspendedContentKey.EMAIL_REASON, m_localizedStrings.get("backgrounder.notification.suspended.subscription.notification.email.reason.admin", m_languageCode));
        }

        m_template.setContent(SubscriptionJobSuspendedContentKey.MY_ACCOUNT_SETTINGS_LINK, m_accountSettingsLink);

        return true;
    }

    /**
     * Available before buildTemplate because the title is computed in the constructor; it is the
     * unescaped variant.
     */
    @Override
    public String getSubject() {
        return m_statusString;
    }

    @Override
    public String getHtml() throws IOException
    {
        return m_template.getHtml();
    }

    @Override
    public String getText()
    {
        return m_template.getText();
    }

    @Override
    public List<ImageEmailAttachment> getImages() {
        // No images for this notification
        return new ArrayList<>();
    }

    @Override
    public void cleanUp() {}

    /**
     * Package-private, non-final wrapper, so buildTemplate's time-zone lookup passes through one
     * method that same-package subclasses can override.
     */
    Optional<TimeZone> getUserLocalTimeZone(Optional<String> localTimeZoneName){
      return NotificationTemplate.getUserLocalTimeZone(localTimeZoneName);
    }

    /**
     * Read from configuration on every call; every link this class builds starts with this prefix.
     */
    private String getVizportalUrlPrefix()
    {
        return m_app.getString("svcmonitor.notification.smtp.canonical_url");
    }
}
