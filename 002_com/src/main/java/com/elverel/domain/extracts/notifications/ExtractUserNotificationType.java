package com.elverel.domain.extracts.notifications;

/**
 * The extract events users are notified of.
 */
public enum ExtractUserNotificationType {
    CREATE_SUCCEEDED,
    CREATE_FAILED,
    CREATE_CANCELED,
    REFRESH_FAILED,
    REFRESH_CANCELED,
    REFRESH_SUSPENDED,
    ENCRYPTION_FAILED,
    DECRYPTION_FAILED,
    REKEY_FAILED
}
