/*
 * Groups of users that a notification request can name as recipients instead of listing user ids.
 */
package com.elverel.domain.usernotifications.models;

public enum RecipientGroup {
  SITE_ADMINS,
  SYSTEM_ADMINS,
}
