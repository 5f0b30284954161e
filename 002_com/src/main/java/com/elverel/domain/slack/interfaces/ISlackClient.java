/*
 * Declares the Slack operations the domain needs: looking up a user by email, posting a message,
 * uploading a file attachment and updating a posted message. Every method takes a TokenLocator
 * first, a value keyed only by site id.
 */
package com.elverel.domain.slack.interfaces;

import com.slack.api.methods.response.chat.ChatPostMessageResponse;
import com.slack.api.methods.response.chat.ChatUpdateResponse;
import com.slack.api.model.File;
import com.slack.api.model.User;
import com.elverel.domain.slack.models.SlackAttachment;

import java.util.Optional;

public interface ISlackClient {
    /**
     * A lookup that finds no user is expressed through the Optional return type rather than a
     * null.
     */
    Optional<User> usersLookupByEmail(TokenLocator tokenLocator, String emailAddress);

    ChatPostMessageResponse chatPostMessage(TokenLocator tokenLocator,
            String recipientUserId,
            String textOfMessage,
            String blocksMessageInPlainText,
            boolean shouldLogMessage);

    File filesUpload(TokenLocator tokenLocator,
            String channel,
            String message,
            SlackAttachment attachment);
    
    /**
     * The timestamp identifies the earlier posted message that is to be replaced.
     */
    ChatUpdateResponse chatUpdate(TokenLocator tokenLocator,
            String recipientUserId,
            String timestamp,
            String fallbackText,
            String blocksMessageText);

}
