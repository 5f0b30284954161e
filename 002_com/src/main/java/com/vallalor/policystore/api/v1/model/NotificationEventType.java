package com.vallalor.policystore.api.v1.model;

/**
 * What happened to a policy or a principal of a policy.
 */
public enum NotificationEventType {
    CREATED,
    UPDATED,
    DELETED
}
