/*
 * Rejects recipients that are missing or have no email address, logging the reason at info level
 * with the notification id; all others pass. The qualifier lets injection points select this
 * filter by the name emailAddress.
 */
package com.elverel.domain.usernotifications.channels.filters;

import com.google.common.base.Strings;
import com.elverel.domain.user.IUser;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Qualifier("emailAddress")
@Component
class RecipientEmailAddressFilter implements IRecipientFilter {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipientEmailAddressFilter.class);

    @Override
    public boolean accept(Channel channel, UserNotification userNotification, IUser recipient) {
        if (recipient == null) {
            LOGGER.info("Recipient not found for notification {}.", userNotification.getLuid());
            return false;
        } else if (Strings.isNullOrEmpty(recipient.getEmail())) {
            LOGGER.info("Recipient {} of notification {} has no email address.",
                    recipient.getId(), userNotification.getLuid());
            return false;
        } else {
            return true;
        }
    }
}
