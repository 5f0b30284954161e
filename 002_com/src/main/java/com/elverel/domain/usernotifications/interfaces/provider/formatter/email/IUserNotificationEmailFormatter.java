package com.elverel.domain.usernotifications.interfaces.provider.formatter.email;

import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.FileResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Formatter which is capable of creating templates to be used to build notification emails.
 */
public interface IUserNotificationEmailFormatter {
    /**
     * Notification type is used to resolve the formatter that will format and deliver the email
     * @return notification type of the UserNotification
     */
    String getNotificationType();

    /**
     * Returns an {@link EmailContentTemplate} that is configured and ready to be render-able.
     *
     * @param notification to get full content for
     * @return an {@link EmailContentTemplate}
     */
    EmailContentTemplate getContentTemplates(UserNotification notification);

    /**
     * A way for the {@link IUserNotificationEmailFormatter} to output a recipient-scoped template context
     * in addition to the one provided by {@link #getContentTemplates(UserNotification)}.
     *
     * @param notification to get full content for
     * @param recipientUserId id of the recipient that the content is being generated for
     * @return a recipient-specific template context as a {@link Map}
     */
    default Map<String, Object> getRecipientSpecificTemplateContext(
            final UserNotification notification,
            final int recipientUserId) {
        // The default adds no recipient-specific values. A new mutable map is returned on every
        // call, so a caller can add entries without affecting other recipients.
        return new HashMap<>();
    }

    default String getResource(final String relativePath) {
        // Passes getClass(), so the lookup is made for the implementing formatter class rather
        // than for this interface.
        return FileResourceUtils.getResource(getClass(), relativePath);
    }
}
