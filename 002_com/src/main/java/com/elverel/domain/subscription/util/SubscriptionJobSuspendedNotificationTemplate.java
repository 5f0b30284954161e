/*
 * Extends NotificationTemplate with the placeholders for the suspended-subscription email, and
 * picks one of two HTML resource files from the variant passed in. Each content key pairs a
 * placeholder name with a localized string key and a static flag. Static keys carry their own
 * localized text, while the others are filled by the helper through setContent. getValues adds
 * these keys to the base keys. getText assembles a plain-text body, and the manual-suspension
 * variant skips the troubleshooting lines.
 */
package com.elverel.domain.subscription.util;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.IContentKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubscriptionJobSuspendedNotificationTemplate extends NotificationTemplate {

    /**
     * Resource paths returned by getTemplateResourceFile, one for each enum variant.
     */
    final static String JOB_SUSPENDED_EMAIL_TEMPLATE_NAME = "emailTemplates/suspendedSubscriptionNotificationTemplate.html";
    final static String MANUALLY_SUSPENDED_JOB_EMAIL_TEMPLATE_NAME = "emailTemplates/manuallySuspendedSubscriptionNotificationTemplate.html";
    /**
     * Same literal that the helper writes into VISIBLE_FOR_ADMIN for subscribers.
     */
    final static String INVISIBLE_HTML_CLASS = "hide-admin-unsubscribe";
    /**
     * Fixed at construction; it decides both the HTML resource file and which sections getText
     * includes.
     */
    private final SubscriptionJobSuspendedTemplate m_template;

    public enum SubscriptionJobSuspendedTemplate {
        JOB_SUSPENDED_EMAIL_TEMPLATE,
        MANUALLY_SUSPENDED_JOB_TEMPLATE,
    }

    public SubscriptionJobSuspendedNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode, SubscriptionJobSuspendedTemplate template)
    {
        super(localizedStrings, languageCode);
        m_template = template;
    }

    /**
     * Keys marked true take their text from the localized key given. ESCAPED_SITE_NAME is marked
     * false but still carries a key, because the helper formats that key itself with the
     * HTML-escaped site name.
     */
    public enum SubscriptionJobSuspendedContentKey implements IContentKey {
        // HEAD
        TITLE("title", "", false),
        ESCAPED_TITLE("escapedTitle", "",  false),
        ESCAPED_SITE_NAME("escapedSiteName", "backgrounder.notification.site", false),
        VISIBLE_FOR_ADMIN("visibleForAdminClass", "", false),

        // BODY
        SUSPENDED_SUBSCRIPTION_NOTIFICATION_TITLE("subscriptionSuspendedNotificationTitle", "", false),
        SUSPENDED_INFO("suspendedInfo", "", false),
        WORKBOOK_SUBSCRIPTIONS_LINK("workbookSubscriptionsLink", "", false),
        ERROR("error", "backgrounder.notification.suspended.subscription.notification.error", true),
        ERROR_MESSAGE("errorMessage", "", false),
        AFFECTED_SUBSCRIPTION("affectedSubscription", "backgrounder.notification.suspended.subscription.notification.affected.subscription", true),
        SUBSCRIPTION_NAME("subscriptionName", "", false),
        ESCAPED_SUBSCRIPTION_NAME("escapedSubscriptionName", "", false),
        CONTENT_LABEL("contentLabel", "", false),
        CONTENT_NAME("contentName", "", false),
        ESCAPED_CONTENT_NAME("escapedContentName", "", false),
        CONTENT_LINK("contentUrl", "", false),
        WORKBOOK_OWNER("workbookOwner", "backgrounder.notification.suspended.subscription.notification.workbook.owner", true),
        WORKBOOK_OWNER_NAME("workbookOwnerName", "", false),
        TIME_OF_SUSPENSION("timeOfSuspension", "backgrounder.notification.suspended.subscription.notification.time.of.suspension", true),
        SUSPENSION_DATE_TIMESTAMP("suspensionDateTimestamp", "", false),
        VISIT_WORKBOOK("visitWorkbook", "backgrounder.notification.suspended.subscription.notification.visit.workbook", true),
        WORKBOOK_ISSUE("workbookIssue", "backgrounder.notification.suspended.subscription.notification.workbook.issue", true),
        UNABLE_TO_LOAD_VIEW("unableToLoadView", "backgrounder.notification.suspended.subscription.notification.unable.to.load.view", true),
        EMAIL_ATTACHMENT_TOO_LARGE("emailAttachmentTooLarge", "backgrounder.notification.suspended.subscription.notification.email.attachment.too.large", true),
        VIEW_DETAIL_PROMPT("viewDetailPrompt", "backgrounder.notification.suspended.subscription.notification.view.detail.prompt", true),
        EMAIL_REASON("emailReason", "",  false),
        LEARN_MORE("learnMore", "backgrounder.notification.suspended.subscription.notification.learn.more", true),
        UNSUBSCRIBE_MESSAGE("unsubscribeMessage", "backgrounder.notification.suspended.subscription.notification.unsubscribe.message.admin", true),
        MY_ACCOUNT_SETTINGS("myAccountSettings", "backgrounder.notification.suspended.subscription.notification.my.account.settings", true),
        MY_ACCOUNT_SETTINGS_LINK("myAccountSettingsLink", "", false),
        PRIVACY_POLICY("privacyPolicy", "backgrounder.notification.suspended.subscription.notification.privacy.policy", true);

        String m_placeholderName;
        String m_localizedStringKey;
        boolean m_isStatic;

        private SubscriptionJobSuspendedContentKey(String placeholderName, String localizedStringKey, boolean isStatic) {
            m_placeholderName = placeholderName;
            m_localizedStringKey = localizedStringKey;
            m_isStatic = isStatic;
        }

        @Override
        public boolean isStaticContent() {
            return m_isStatic;
        }

        @Override
        public String getPlaceholderName() {
            return m_placeholderName;
        }

        @Override
        public String getLocalizedStringKey() {
            return m_localizedStringKey;
        }
    }

    /**
     * Returns a new list on each call, with the base keys first and this enum's keys after them in
     * declaration order.
     */
    @Override
    public List<IContentKey> getValues() {
        List<IContentKey> result = new ArrayList<>();
        result.addAll(super.getValues());
        result.addAll(Arrays.asList(SubscriptionJobSuspendedContentKey.values()));
        return result;
    }

    /**
     * Only MANUALLY_SUSPENDED_JOB_TEMPLATE selects the manual file; any other value, including
     * null, falls through to the standard file.
     */
    public String getTemplateResourceFile() {
        if (m_template == SubscriptionJobSuspendedTemplate.MANUALLY_SUSPENDED_JOB_TEMPLATE) {
            return SubscriptionJobSuspendedNotificationTemplate.MANUALLY_SUSPENDED_JOB_EMAIL_TEMPLATE_NAME;
        }

        return SubscriptionJobSuspendedNotificationTemplate.JOB_SUSPENDED_EMAIL_TEMPLATE_NAME;
    }

    /**
     * Reads the line separator from the system property, so line endings follow the host platform.
     * Each line is built from content set earlier or from static keys.
     */
    public String getText()
    {
        String ls = System.getProperty("line.separator");
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append(getContent(ContentKey.TITLE));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.SITE_NAME));
        textBuilder.append(ls);
        textBuilder.append(getContent(ContentKey.EXPLANATION));
        textBuilder.append(ls);
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.SUSPENDED_SUBSCRIPTION_NOTIFICATION_TITLE)).append(ls);
        textBuilder.append(getContent(ContentKey.SITE_NAME)).append(ls);
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.SUSPENDED_INFO)).append(ls);

        // put a space between the colon and the rest of the error label
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.ERROR)).append(": ").append(getContent(SubscriptionJobSuspendedContentKey.ERROR_MESSAGE)).append(ls);
        // Uses the same "label: value" pattern as the error line; for example, the
        // affected-subscription label, then ": ", then the subscription subject.
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.AFFECTED_SUBSCRIPTION)).append(": ").append(getContent(SubscriptionJobSuspendedContentKey.SUBSCRIPTION_NAME)).append(ls);
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.CONTENT_LABEL)).append(": ").append(getContent(SubscriptionJobSuspendedContentKey.CONTENT_NAME)).append(ls);
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.WORKBOOK_OWNER)).append(": ").append(getContent(SubscriptionJobSuspendedContentKey.WORKBOOK_OWNER_NAME)).append(ls);
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.TIME_OF_SUSPENSION)).append(": ").append(getContent(SubscriptionJobSuspendedContentKey.SUSPENSION_DATE_TIMESTAMP)).append(ls);

        // Manual suspensions skip these four troubleshooting lines; the standard template includes
        // them.
        if(m_template != SubscriptionJobSuspendedTemplate.MANUALLY_SUSPENDED_JOB_TEMPLATE){
            textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.VISIT_WORKBOOK)).append(ls);
            textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.WORKBOOK_ISSUE)).append(ls);
            textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.UNABLE_TO_LOAD_VIEW)).append(ls);
            textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.EMAIL_ATTACHMENT_TOO_LARGE)).append(ls);
        }

        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.VIEW_DETAIL_PROMPT)).append(ls);

        // Reason and learn-more text share one line, joined by a space. The unsubscribe message
        // and the account-settings text likewise share the next line.
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.EMAIL_REASON)).append(" ").append(getContent(SubscriptionJobSuspendedContentKey.LEARN_MORE)).append(ls);
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.UNSUBSCRIBE_MESSAGE)).append(" ");
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.MY_ACCOUNT_SETTINGS)).append(ls);

        textBuilder.append(getContent(ContentKey.COPYRIGHT)).append(ls);
        textBuilder.append(getContent(SubscriptionJobSuspendedContentKey.PRIVACY_POLICY)).append(ls);

        return textBuilder.toString();
    }
}
