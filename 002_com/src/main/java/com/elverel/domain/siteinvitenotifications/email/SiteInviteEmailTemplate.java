/*
 * Builds the content of a site-invite email in the inviter's language and exposes it through
 * INotificationHelper, so the mapper can read the subject, HTML, text and images. buildTemplate
 * fills the named slots of the HTML resource template: title, three image-and-text bullets,
 * call-to-action button, recommendations snippet and privacy-policy footer. It runs before getHtml
 * is called. getText composes the plain-text body separately from its own localized strings,
 * without reading the HTML slots. The only images returned for attachment are the recommendation
 * thumbnails.
 */
package com.elverel.domain.siteinvitenotifications.email;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.siteinvitenotifications.emailAttributes.PrivacyPolicyUrl;
import com.elverel.domain.siteinvitenotifications.recommendationsClient.RecommendationDataForEmail;

import java.io.IOException;
import java.util.List;

// INotificationHelper methods needed for IEmailWriter
class SiteInviteEmailTemplate implements INotificationHelper {
    /**
     * Holds the slot values that buildTemplate sets; getHtml renders from it.
     */
    private final BasicEmailTemplate m_template;
    private final String m_inviterName;
    private final String m_siteName;
    private final String m_siteUrl;
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_languageCode;
    private final String m_recommendationsSnippet;
    private final List<ImageEmailAttachment> m_recommendationsThumbnails;

    /**
     * Binds NotificationTemplate to the site-invite HTML resource; its text is empty because the
     * outer getText builds the plain-text body itself.
     */
    private static class BasicEmailTemplate extends NotificationTemplate {
        static final String EMAIL_TEMPLATE_NAME =  "emailTemplates/SiteInviteBasicEmailTemplate.html";

        public BasicEmailTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
            super(localizedStrings, languageCode);
        }

        public String getTemplateResourceFile() {
            return EMAIL_TEMPLATE_NAME;
        }

        public String getText() {
            return "";
        }
    }

    /**
     * Keys under which buildTemplate stores content for the HTML template.
     */
    private static final String TITLE = "inviteTitle";
    private static final String IMAGE_BULLET1 = "imageBullet1";
    private static final String IMAGE_BULLET2 = "imageBullet2";
    private static final String IMAGE_BULLET3 = "imageBullet3";
    private static final String CONTENT_BULLET1 = "contentBullet1";
    private static final String CONTENT_BULLET2 = "contentBullet2";
    private static final String CONTENT_BULLET3 = "contentBullet3";
    private static final String BUTTON_PROMPT = "buttonPrompt";
    private static final String BUTTON_URL = "buttonUrl";
    private static final String PRIVACY_POLICY = "privacyPolicy";

    /**
     * Bullet images are referenced by absolute URL in the HTML rather than attached; getImages
     * returns only recommendation thumbnails.
     */
    private static final String IMAGE_SRC_BULLET1 =
        "http://email.invite-resources.example/basic-email-images/visually-interact.png";
    private static final String IMAGE_SRC_BULLET2 =
        "http://email.invite-resources.example/basic-email-images/customize-data.png";
    private static final String IMAGE_SRC_BULLET3 =
        "http://email.invite-resources.example/basic-email-images/share-discoveries.png";

    SiteInviteEmailTemplate(
            ILocalizedStrings localizedStrings,
            String inviterName,
            String siteName,
            String siteUrl,
            LanguageCode inviterLanguageCode,
            RecommendationDataForEmail recommendations) {
        m_localizedStrings = localizedStrings;
        m_siteName = siteName;
        m_siteUrl = siteUrl;
        m_inviterName = inviterName;
        m_languageCode = inviterLanguageCode;
        // recommendations is dereferenced here, so it must not be null; the factory passes an
        // empty object when recommendations are off.
        m_recommendationsSnippet = recommendations.getRecommendationsHtml();
        m_recommendationsThumbnails = recommendations.getImageEmailAttachments();
        m_template = new BasicEmailTemplate(m_localizedStrings, m_languageCode);
    }

    /**
     * Returns true in every case; SiteInviteEmailBuilder.create treats false as a build failure.
     */
    public boolean buildTemplate(){
        setTitle();
        setBulletSegment();
        setButtonSegment();
        setRecommendations();
        setPrivacyPolicy();
        return true;
    }

    private void setTitle() {
        // The title string receives the inviter name and then the site name, in that order.
        m_template.setContent(TITLE, m_localizedStrings.get(
            "siteInvite.basicEmail.title",
            m_languageCode,
            m_inviterName,
            m_siteName));
    }

    private void setPrivacyPolicy() {
        // The localized footer string receives an inline CSS style and then the language-specific
        // privacy policy URL, in that order.
        m_template.setContent(PRIVACY_POLICY, m_localizedStrings.get(
                "siteInvite.basicEmail.footer.privacyPolicy",
                m_languageCode,
                "text-decoration: none; color: #F58F50;",
                PrivacyPolicyUrl.getUrlByLanguage(m_languageCode)));
    }

    private void setButtonSegment() {
        m_template.setContent(BUTTON_PROMPT, m_localizedStrings.get("siteInvite.basicEmail.button.cta", m_languageCode));
        // The button links to the site URL that the factory got from SiteInviteUrl.getEmailUrl.
        m_template.setContent(BUTTON_URL, m_siteUrl);
    }

    private void setBulletSegment() {
        // Set image URLs
        m_template.setContent(IMAGE_BULLET1, IMAGE_SRC_BULLET1);
        m_template.setContent(IMAGE_BULLET2, IMAGE_SRC_BULLET2);
        m_template.setContent(IMAGE_BULLET3, IMAGE_SRC_BULLET3);

        // Set texts
        m_template.setContent(CONTENT_BULLET1,
            m_localizedStrings.get("siteInvite.basicEmail.contentBullet1", m_languageCode));
        m_template.setContent(CONTENT_BULLET2,
            m_localizedStrings.get("siteInvite.basicEmail.contentBullet2", m_languageCode));
        m_template.setContent(CONTENT_BULLET3,
            m_localizedStrings.get("siteInvite.basicEmail.contentBullet3", m_languageCode));
    }

    private void setRecommendations() {
            // Receives an empty string when recommendations are disabled, so this slot renders
            // with no content.
            m_template.setContent("recommendations", m_recommendationsSnippet);
    }

    @Override
    public String getSubject() {
        return m_localizedStrings.get("siteInvite.basicEmail.subject", m_languageCode);
    }

    @Override
    public String getHtml() throws IOException {
        return m_template.getHtml();
    }

    @Override
    public String getText() {
        // Uses the platform line separator, so the text body's line endings follow the server's
        // operating system.
        String ls = System.getProperty("line.separator");
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append(m_localizedStrings.get(
            "siteInvite.basicEmail.textOnly.title",
            m_languageCode,
            m_inviterName,
            m_siteName))
            .append(".");
        textBuilder.append(ls).append(ls);

        textBuilder.append(m_localizedStrings.get(
            "siteInvite.basicEmail.textOnly.signIn",
            m_languageCode,
            m_siteUrl));
        textBuilder.append(ls).append(ls).append(ls).append(ls);

        textBuilder.append(m_localizedStrings.get(
            NotificationTemplate.ContentKey.COPYRIGHT.getLocalizedStringKey(),
            m_languageCode));
        textBuilder.append(ls);

        textBuilder.append(m_localizedStrings.get(
            "siteInvite.basicEmail.textOnly.privacyPolicy",
            m_languageCode,
            PrivacyPolicyUrl.getUrlByLanguage(m_languageCode)));

        return textBuilder.toString();
    }

    @Override
    public List<ImageEmailAttachment> getImages() {
        // Returns the list from RecommendationDataForEmail as is, which is empty when
        // recommendations were skipped.
        return m_recommendationsThumbnails;
    }

    /**
     * None of the fields need releasing, so this does nothing.
     */
    public void cleanUp() {
    }
}
