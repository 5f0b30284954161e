/*
 * Produces one site-invite email for a fixed sender and recipient. create fills the template
 * first, then hands it to the mapper as the notification. There are two failure points: the
 * template build returning false, and an IOException from mapping. Both are logged and rethrown as
 * SiteInviteEmailGenerationException, with the recipient and sender in the message.
 */
package com.elverel.domain.siteinvitenotifications.email;

import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.siteinvitenotifications.ISiteInviteEmailBuilder;
import com.elverel.domain.siteinvitenotifications.exceptions.SiteInviteEmailGenerationException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteInviteEmailBuilder implements ISiteInviteEmailBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(
        SiteInviteEmailBuilder.class);

    private final String m_senderEmail;
    private final String m_recipientEmail;
    private final SiteInviteEmailTemplate m_notificationTemplate;
    private final NotificationToEmailMapper m_notificationToEmailMapper;

    public SiteInviteEmailBuilder(
        String senderEmail,
        String recipientEmail,
        SiteInviteEmailTemplate notificationTemplate,
        NotificationToEmailMapper notificationToEmailMapper)
    {
        m_senderEmail = senderEmail;
        m_recipientEmail = recipientEmail;
        m_notificationTemplate = notificationTemplate;
        m_notificationToEmailMapper = notificationToEmailMapper;
    }

    @Override
    public IEmail create() {
        // The template must be built before mapping, because the mapper reads its HTML, text and
        // subject.
        if (!m_notificationTemplate.buildTemplate()) {
            String error = addDetails("Error building basic email template");
            LOGGER.error(error);
            throw new SiteInviteEmailGenerationException(error);
        }

        return mapNotificationToEmail();
    }

    private IEmail mapNotificationToEmail() {
        try {
            return m_notificationToEmailMapper.toEmail(
                m_senderEmail,
                m_recipientEmail,
                m_notificationTemplate);
        } catch (IOException e) {
            // The checked IOException from the mapper becomes the generation exception, so create
            // needs no throws clause.
            String error = addDetails("Error creating email");
            LOGGER.error(error);
            throw new SiteInviteEmailGenerationException(error);
        }
    }

    private String addDetails(String message) {
        // For example, "Error creating email" with recipient R and sender S gives "Error creating
        // email for recipient = R (sender = S)".
        return String.format("%s for recipient = %s (sender = %s)",
            message,
            m_recipientEmail,
            m_senderEmail);
    }
}
