/*
 * Sends a SlackMessageContent to a user, who is picked by integer site and user ids.
 */
package com.elverel.domain.slack.interfaces;

import com.elverel.domain.slack.models.SlackMessageContent;

public interface ISlackMessageService {
    void sendMessage(
            int siteId,
            int recipientUserId,
            SlackMessageContent message);

    boolean isEnabled();
}
