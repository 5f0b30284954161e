/*
 * Fills an HTML email template and builds a matching plain-text body for a message one user sends
 * to others about a piece of content. The header line is a localized string that names the sender
 * and uses the sender's language. The HTML and text bodies share the same header, message and
 * optional footer. The service in this package calls buildTemplate before getHtml, so every
 * placeholder is set before the template is rendered.
 */
package com.elverel.domain.relationships.impactanalysis;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * Given inputs for an impact analysis notification,
 * produces and/or collects the required components to create a notification.
 */
public class ImpactAnalysisNotificationHelper implements INotificationHelper {

    /**
     * The footer class placeholder always gets one of these two values, so the template can show
     * or hide its footer block without further logic.
     */
    private static final String DISPLAY_FOOTER = "display-footer";
    private static final String HIDE_FOOTER = "hide-footer";
    private static final String FOOTER_CLASS_PLACEHOLDER = "footerClass";
    private static final String HEADER_MESSAGE_PLACEHOLDER = "impactAnalysisNotificationTitle";
    private static final String SENDER_SPECIFIED_MESSAGE_PLACEHOLDER = "impactAnalysisNotificationMessage";
    private static final String FOOTER_PLACEHOLDER = "footer";

    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_senderLanguageCode;
    private final String m_senderFriendlyName;
    private final String m_senderSpecifiedSubject;
    private final String m_senderSpecifiedMessage;
    /**
     * May be null, which means no footer; buildTemplate and getText both branch on this.
     */
    private final String m_footer;
    private final ImpactAnalysisNotificationTemplate m_template;

    /**
     * Package-private, so only code in this package, such as the notification service, creates
     * helpers; each instance serves one outgoing email.
     */
    ImpactAnalysisNotificationHelper(
            ILocalizedStrings localizedStrings,
            LanguageCode senderLanguageCode,
            @NotNull String senderFriendlyName,
            @NotNull String senderSpecifiedSubject,
            @NotNull String senderSpecifiedMessage,
            String footer) {
        m_localizedStrings = localizedStrings;
        m_senderLanguageCode = senderLanguageCode;
        m_senderFriendlyName = senderFriendlyName;
        m_senderSpecifiedSubject = senderSpecifiedSubject;
        m_senderSpecifiedMessage = senderSpecifiedMessage;
        m_footer = footer;
        // The template is bound to the sender's language here, so anything it localizes matches
        // the header language.
        m_template = new ImpactAnalysisNotificationTemplate(localizedStrings, senderLanguageCode);
    }

    /**
     * @see INotificationHelper
     */
    @Override
    public boolean buildTemplate() {

        // The header is computed again on each call rather than stored; getText uses the same
        // lookup, so the two bodies always agree.
        m_template.setContent(HEADER_MESSAGE_PLACEHOLDER, getHeaderMessage());
        m_template.setContent(SENDER_SPECIFIED_MESSAGE_PLACEHOLDER, m_senderSpecifiedMessage);

        // Both footer placeholders are set on either branch, so none is left unfilled; for
        // example, a null footer gives footerClass "hide-footer" and footer "".
        if (m_footer != null) {
            m_template.setContent(FOOTER_CLASS_PLACEHOLDER, DISPLAY_FOOTER);
            m_template.setContent(FOOTER_PLACEHOLDER, m_footer);
        } else {
            m_template.setContent(FOOTER_CLASS_PLACEHOLDER, HIDE_FOOTER);
            m_template.setContent(FOOTER_PLACEHOLDER, "");
        }

        // Always returns true, since nothing here can fail; the caller ignores the result.
        return true;
    }

    /**
     * @see INotificationHelper
     */
    @Override
    public String getSubject() {
        // The subject is passed through exactly as the sender wrote it, with no localization or
        // prefix.
        return m_senderSpecifiedSubject;
    }

    /**
     * @see INotificationHelper
     */
    @Override
    public String getHtml() throws IOException {
        return m_template.getHtml();
    }

    /**
     * @see INotificationHelper
     */
    @Override
    public String getText() {
        // Uses the platform line separator, so the text body ends lines with "\n" on Unix-like
        // hosts and "\r\n" on Windows.
        String ls = System.getProperty("line.separator");
        StringBuilder textBuilder = new StringBuilder();

        // Gives header, separator, message, separator, then the footer if there is one; with no
        // footer the text ends with the separator after the message.
        textBuilder.append(getHeaderMessage()).append(ls);
        textBuilder.append(m_senderSpecifiedMessage).append(ls);
        if (m_footer != null) {
            textBuilder.append(m_footer);
        }
        return textBuilder.toString();
    }

    /**
     * @see INotificationHelper
     */
    @Override
    public List<ImageEmailAttachment> getImages() {
        // Returns a fresh empty list on each call, because this notification embeds no images.
        return new ArrayList<>();
    }

    /**
     * @see INotificationHelper
     */
    @Override
    public void cleanUp() {
    }

    /**
     * Fills the sender's friendly name into the localized header string for the sender's language.
     */
    private String getHeaderMessage() {
        return m_localizedStrings.get("impactAnalysis.notification.header", m_senderLanguageCode, m_senderFriendlyName);
    }

    /**
     * Supplies only the resource path for the HTML layout; its own text output is empty because
     * the helper's getText builds the text body itself.
     */
    private static class ImpactAnalysisNotificationTemplate extends NotificationTemplate {
        static final String EMAIL_TEMPLATE_NAME = "emailTemplates/impactAnalysisNotificationTemplate.html";

        public ImpactAnalysisNotificationTemplate(ILocalizedStrings localizedStrings, LanguageCode languageCode) {
            super(localizedStrings, languageCode);
        }

        @Override
        public String getText() {
            return "";
        }

        @Override
        protected String getTemplateResourceFile() {
            return EMAIL_TEMPLATE_NAME;
        }
    }
}
