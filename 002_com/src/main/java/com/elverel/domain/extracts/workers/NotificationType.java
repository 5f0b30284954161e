package com.elverel.domain.extracts.workers;

/**
 * Tracks on what events to notify users about the status of an extract refresh<br>
 */
public enum NotificationType
{
    /**
     * Declaration order fixes ordinal(): Canceled is 0 and Pause is 4.
     */
    Canceled,
    Failed,
    Succeeded,
    PrePause,
    Pause
}
