/*
 * Converts a domain UserNotification to its protobuf form, and builds a domain UserNotification
 * back from a message-bus Envelope.
 */
package com.elverel.domain.usernotifications.services.shared;

import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.usernotifications.protobuf.v2.UserNotification;

public interface IUserNotificationProtobufConverter {
    UserNotification toProtobuf(com.elverel.domain.usernotifications.models.UserNotification pojo);

    com.elverel.domain.usernotifications.models.UserNotification fromProtobuf(Envelope envelope);
}
