package com.elverel.domain.usernotifications.interfaces.provider.formatter.slack;

import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.utils.FileResourceUtils;

import java.util.HashMap;
import java.util.Map;

public interface IUserNotificationSlackFormatter
{
    /**
     * The notification type this formatter handles.
     */
    String getNotificationType();


    /**
     * The templates used to compose a Slack message for the given notification.
     */
    SlackContentTemplates getContentTemplates( UserNotification notification );

    /**
     * Additional recipient-specific entries for the template context. None by default.
     */
    default Map<String, Object> getRecipientSpecificTemplateContext(UserNotification notification, int recipientUserId){
        // A new mutable map is returned on each call, so callers may add entries without affecting
        // later calls.
        return new HashMap<>();
    }

    /**
     * Return a string representation of the given resource, resolved relative to this class.
     */
    default String getResource( String path )
    {
        // getClass() is the runtime implementing class, so paths resolve against the concrete
        // formatter's location, not this interface.
        return FileResourceUtils.getResource( getClass(), path );
    }
}
