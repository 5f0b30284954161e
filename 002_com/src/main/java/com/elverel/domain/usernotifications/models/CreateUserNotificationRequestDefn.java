package com.elverel.domain.usernotifications.models;

import com.elverel.domain.usernotifications.internals.ImmutablesStyle;

import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.immutables.value.Value;

/**
 * Represents a request to create notifications
 */
@Value.Immutable
@ImmutablesStyle
abstract class CreateUserNotificationRequestDefn {
  /**
   * The type of user notification.
   */
  abstract String getNotificationType();

  /**
   * The timestamp to associate with the notification.
   */
  abstract Instant getEventTime();

  /*
   The target site id of users this notification is intended for
   */
  abstract int getTargetSiteId();

  /**
   * The actual set of users that will receive this notification
   */
  abstract Map<RecipientType, Set<Integer>> getRecipientUserIds();

  /**
   * The recipient groups of users that will receive the notification
   */
  abstract Map<RecipientType, Set<RecipientGroup>> getRecipientGroups();

  /**
   * The object that this notification is about
   */
  abstract TableauEntity getSubject();

  /**
   * The content associated with the notification
   */
  abstract UserNotificationContent getContent();

  /**
   * Optionally specify the user id of the sender of the notification
   */
  abstract Optional<Integer> getSenderUserId();

  /**
   * With allParameters in the style, this declaration order sets the parameter order of the
   * generated of() factory, so reordering accessors changes every caller.
   */
  abstract List<Attachment> getAttachments();

  /**
   * Returns the set of specified recipient user IDs for a particular recipient type.
   */
  public Set<Integer> getRecipientsForType(RecipientType type) {
    // A missing type yields a fresh empty set that is not stored in the map, so anything added to
    // it is lost.
    return getRecipientUserIds().getOrDefault(type, new HashSet<>());
  }

  /**
   * Returns the set of specified recipient groups for a particular recipient type.
   */
  public Set<RecipientGroup> getRecipientGroupsForType(RecipientType type) {
    // Same as above: a missing type returns a new detached empty set, never null.
    return getRecipientGroups().getOrDefault(type, new HashSet<>());
  }
}
