/*
 * Decides whether one user may receive a notification over Slack. It rejects, in order, a null
 * recipient, any channel other than SLACK, and a user for whom the Slack user mapping returns no
 * id. It logs the reason for each rejection. Because of that order, the mapping service is called
 * only for non-null recipients on the SLACK channel.
 */
package com.elverel.domain.usernotifications.channels.slack.filters;

import com.elverel.domain.slack.interfaces.ISlackUserMappingService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.usernotifications.channels.filters.IRecipientFilter;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Qualifier("slackRecipient")
class SlackRecipientFilter implements IRecipientFilter {

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final ISlackUserMappingService m_slackUserMappingService;

    @Autowired
    SlackRecipientFilter(ISlackUserMappingService slackUserMappingService) {
        m_slackUserMappingService = slackUserMappingService;
    }

    @Override
    public boolean accept(Channel channel, UserNotification userNotification, IUser recipient) {
        // This log carries only the notification id, because logRecipientData reads the
        // recipient's id and site and would fail on null.
        if (recipient == null) {
            m_logger.info("{}={} {}={}",
                    LogVocabulary.Message, "Slack recipient not found",
                    LogVocabulary.NotificationId, userNotification.getLuid());
            return false;
        }
        if (channel != Channel.SLACK) {
            logRecipientData("Notification is not for slack", userNotification, recipient);
            return false;
        }
        // Only the presence of the Optional matters here; the id itself is discarded, and an empty
        // result rejects the recipient.
        Optional<String> slackId = m_slackUserMappingService.updateAndGetIdOfUserInSite(recipient.getSiteId(), recipient.getId());
        if (!slackId.isPresent()) {
            logRecipientData("Recipient has no slack id", userNotification, recipient);
            return false;
        }

        return true;
    }

    /**
     * Writes the message together with the receiver id, site id and notification id as key=value
     * pairs named by LogVocabulary.
     */
    private void logRecipientData(String message, UserNotification userNotification, IUser recipient) {
        m_logger.info("{}={} {}={} {}={} {}={}",
                LogVocabulary.Message, message,
                LogVocabulary.ReceiverId, recipient.getId(),
                LogVocabulary.SiteId, recipient.getSiteId(),
                LogVocabulary.NotificationId, userNotification.getLuid());
    }
}
