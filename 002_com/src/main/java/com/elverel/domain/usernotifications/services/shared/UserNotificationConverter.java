/*
 * Copies a create request's content, event time, type, subject, target site and attachments onto a
 * new UserNotification builder, returned unbuilt.
 */
package com.elverel.domain.usernotifications.services.shared;

import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.util.Optional;

public class UserNotificationConverter {
    /**
     * A null request throws NullPointerException on the first getter.
     */
    public static UserNotification.Builder convertToNotification(CreateUserNotificationRequest createNotificationRequest) {
        UserNotification.Builder builder = UserNotification.builder()
                .withContent(createNotificationRequest.getContent())
                .withEventTime(createNotificationRequest.getEventTime())
                .withNotificationType(createNotificationRequest.getNotificationType())
                .withSubject(createNotificationRequest.getSubject())
                .withTargetSiteId(createNotificationRequest.getTargetSiteId())
                .withAttachments(createNotificationRequest.getAttachments());

        // The sender is set only when the request has one, so an absent sender leaves the
        // builder's sender untouched instead of being set to an empty Optional.
        Optional<Integer> senderUserIdOptional = createNotificationRequest.getSenderUserId();
        if(senderUserIdOptional.isPresent()) {
            builder.withSenderUserId(senderUserIdOptional);
        }

        return builder;
    }
}
