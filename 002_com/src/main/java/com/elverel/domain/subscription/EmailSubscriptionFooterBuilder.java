/*
 * Assembles an email footer from four widgets built once in the constructor: a custom footer line,
 * a link to the subscribed content, an extract-refresh line and a manage-subscription link. Both
 * output forms emit them in that same order. The HTML form concatenates each widget's HTML with
 * nothing between them. The text form puts a blank line after a non-empty custom footer and skips
 * an empty extract-refresh line.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.subscription.util.EmailLinkBuilder;
import com.elverel.domain.subscription.util.EmailSimpleLineBuilder;
import com.elverel.domain.subscription.util.IEmailBuilderWidget;

public class EmailSubscriptionFooterBuilder implements IEmailBuilderWidget {

    private IEmailBuilderWidget m_footer;
    private IEmailBuilderWidget m_content;
    private IEmailBuilderWidget m_extractRefresh;
    private IEmailBuilderWidget m_unsubscribe;

    private static final String SPACE_SEPARATOR = " ";

    /**
     * Reads both getters of contentDetails at once, so a null contentDetails throws
     * NullPointerException here. Besides the URL and name, the content link gets the default
     * footer text, a single-space separator and the plain-text ending.
     */
    public EmailSubscriptionFooterBuilder(
            String customFooter,
            String defaultSubscriptionFooter,
            ContentDetails contentDetails,
            String manageSubscriptionLink,
            String manageSubscriptionText,
            String plainTextEnding,
            String extractRefreshText
            ) {

        m_footer = new EmailSimpleLineBuilder(customFooter);
        m_content = new EmailLinkBuilder(
                contentDetails.getContentUrl(),
                contentDetails.getContentName(),
                defaultSubscriptionFooter,
                SPACE_SEPARATOR,
                plainTextEnding);

        m_extractRefresh = new EmailSimpleLineBuilder(extractRefreshText);
        m_unsubscribe = new EmailLinkBuilder(manageSubscriptionLink, manageSubscriptionText);
    }

    @Override
    public String buildHtml() {
        StringBuilder emailHtml = new StringBuilder();
        emailHtml.append(m_footer.buildHtml());
        emailHtml.append(m_content.buildHtml());
        emailHtml.append(m_extractRefresh.buildHtml());
        emailHtml.append(m_unsubscribe.buildHtml());
        return emailHtml.toString();
    }

    @Override
    public String buildText() {
        StringBuilder emailText = new StringBuilder();
        String footerText = m_footer.buildText();
        // Only a non-empty custom footer gets the two newlines, so an empty one leaves no leading
        // blank line before the content text.
        if (!footerText.isEmpty()){
            emailText.append(footerText);
            emailText.append("\n\n");
        }
        emailText.append(m_content.buildText());
        String extractRefreshText = m_extractRefresh.buildText();
        if (!extractRefreshText.isEmpty()) {
            emailText.append(extractRefreshText);
        }
        emailText.append(m_unsubscribe.buildText());
        return emailText.toString();
    }
}
