package com.elverel.domain.online.notifications;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Null fields are left out of the JSON, so an unset contentUrl produces no key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NotificationData {
    /**
     * The url is where the notification points to.
     */
    public String contentUrl;
}
