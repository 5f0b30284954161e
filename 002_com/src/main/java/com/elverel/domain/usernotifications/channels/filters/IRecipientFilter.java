/*
 * Contract for deciding, per channel and notification, whether one recipient should receive it;
 * true keeps the recipient.
 */
package com.elverel.domain.usernotifications.channels.filters;

import com.elverel.domain.user.IUser;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;

public interface IRecipientFilter {
    boolean accept(Channel channel, UserNotification userNotification, IUser recipient);
}
