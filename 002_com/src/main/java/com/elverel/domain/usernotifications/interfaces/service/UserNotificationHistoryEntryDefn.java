/*
 * Declares the six attributes of a notification history entry. Because of @Value.Immutable, the
 * Immutables processor generates UserNotificationHistoryEntry from this abstract class,
 * implementing each accessor, and its builder requires all six attributes to be set.
 */
package com.elverel.domain.usernotifications.interfaces.service;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.time.Instant;

import org.immutables.value.Value;

/** Represents an entry stored in the notification history. */
@ImmutablesStyle
@Value.Immutable
abstract class UserNotificationHistoryEntryDefn {
  abstract UserNotification getUserNotification();

  abstract int getRecipientUserId();

  abstract RecipientType getRecipientType();

  abstract boolean isRead();

  abstract Instant getRecordedTime();

  abstract int getId();
}
