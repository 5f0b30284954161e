/*
 * Keys naming the webhook-disabled notification content fields, one also used as a log key and
 * read by the email subject template.
 */
package com.elverel.domain.webhooks.usernotifications;

public class WebhooksUserNotificationKeys {
    public static final String WEBHOOK_ID = "webhookId";
    public static final String WEBHOOK_NAME = "webhookName";
    public static final String DISABLED_REASON = "disabledReason";
    public static final String DISABLED_AT = "disabledAt";
}
