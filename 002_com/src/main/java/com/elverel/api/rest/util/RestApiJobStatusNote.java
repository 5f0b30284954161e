/*
 * Pairs each job status note identifier with a message key for its text, and builds a lookup map
 * once at class load so fromStatusNote can turn an identifier back into its constant. The map is
 * filled from values() in the static block and is only read afterwards.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;

import java.util.Map;

public enum RestApiJobStatusNote {

  COUNT_OF_USERS_ADDED_TO_GROUP("CountOfUsersAddedToGroup", "status_notes.count_of_users.added_to_group"),

  COUNT_OF_USERS_ADDED_TO_SITE("CountOfUsersAddedToSite", "status_notes.count_of_users.added_to_site"),

  COUNT_OF_USERS_WITH_INSUFFICIENT_LICENSES("CountOfUsersWithInsufficientLicenses", "status_notes.count_of_users.with_insufficient_licenses"),

  COUNT_OF_USERS_IN_ACTIVE_DIRECTORY_GROUP("CountOfUsersInActiveDirectoryGroup", "status_notes.count_of_users.in_active_directory_group"),

  COUNT_OF_USERS_PROCESSED("CountOfUsersProcessed", "status_notes.count_of_users.processed"),

  COUNT_OF_USERS_SKIPPED("CountOfUsersSkipped", "status_notes.count_of_users.skipped"),

  COUNT_OF_USERS_INFORMATION_UPDATED("CountOfUsersInformationUpdated", "status_notes.count_of_users.information_updated"),

  COUNT_OF_USERS_SITEROLE_UPDATED("CountOfUsersSiteRoleUpdated", "status_notes.count_of_users.site_role_updated"),

  COUNT_OF_USERS_REMOVED_FROM_GROUP("CountOfUsersRemovedFromGroup", "status_notes.count_of_users.removed_from_group"),

  COUNT_OF_USERS_UNLICENSED("CountOfUsersUnlicensed", "status_notes.count_of_users.unlicensed");

  private final String m_strIdentifier;
  private final String m_messageKey;

  /**
   * Keyed by the identifier, not the constant name: fromStatusNote("CountOfUsersSkipped") finds
   * COUNT_OF_USERS_SKIPPED, while "COUNT_OF_USERS_SKIPPED" finds nothing.
   */
  private static final Map<String, RestApiJobStatusNote> STRING_TO_ENUM;

  static {
    STRING_TO_ENUM = Maps.newHashMap();
    // Each identifier has to be distinct, because a repeated one would leave only the later
    // constant in the map.
    for (final RestApiJobStatusNote restApiJobStatusNote : values()) {
      STRING_TO_ENUM.put(restApiJobStatusNote.getStrIdentifier(), restApiJobStatusNote);
    }
  }

  RestApiJobStatusNote(final String strIdentifier, final String messageKey) {
    this.m_strIdentifier = strIdentifier;
    this.m_messageKey = messageKey;
  }

  public String getStrIdentifier() {
    return m_strIdentifier;
  }

  public String getMessageKey() {
    return m_messageKey;
  }

  /**
   * Exact, case-sensitive match, so any unknown string or null yields null rather than an
   * exception.
   */
  public static RestApiJobStatusNote fromStatusNote(final String statusNote) {
    return STRING_TO_ENUM.get(statusNote);
  }

  public static final String GROUP_NAME = "groupName";
}
