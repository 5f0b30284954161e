package com.elverel.domain.content.observers;

/**
 * Events of a flow run that user notifications are sent for. The constant names are the event type
 * names the notification generators, formatters and resolvers use.
 */
public enum FlowUserNotificationsEventTypes {
    FLOW_SUCCEEDED,
    FLOW_FAILED
}
