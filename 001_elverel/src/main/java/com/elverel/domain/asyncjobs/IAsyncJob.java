/*
 * Read-only view of an asynchronous job: its id, progress, success, status, type, owning user and
 * site, worker, notes and timestamps. Each constant of the two nested enums carries a display
 * string that toString returns. Type also records whether a job kind is singleton and site scoped,
 * and can look up a constant from its display string.
 */
package com.elverel.domain.asyncjobs;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

/**
 * Class encapsulation information for asynchronous jobs
 *
 */
public interface IAsyncJob {

  public static enum Status {
    INPROGRESS("inProgress"),
    COMPLETED("completed");

    private final String m_strIdentifier;

    Status(String strIdentifier) {
      m_strIdentifier = strIdentifier;
    }

    public String getStrIdentifier() {
      return m_strIdentifier;
    }

    @Override
    public String toString() {
      return m_strIdentifier;
    }
  }

  /**
   * Add a job type here and mention if singleton or not and if it should be scoped per site
   */
  public static enum Type {
    /**
     * Only REBUILD_SEARCH_INDEX is singleton, and only the first three types are not site scoped.
     */
    DELETE_SITES("Delete sites", false, false),
    IMPORT_SERVER_USERS("Import system users from csv", false, false),
    REBUILD_SEARCH_INDEX("Rebuild Search Indices", true, false),
    EDIT_CONNECTIONS("Edit connections", false, true),
    EDIT_OAUTH_CONNECTIONS("Edit OAuth Connections", false, true),
    IMPORT_USERS("Import users from csv", false, true),
    SYNC_ACTIVE_DIRECTORY_GROUP("Sync Active Directory Group", false, true),
    IMPORT_ACTIVE_DIRECTORY_GROUP("Import Active Directory Group", false, true),
    ASSIGN_PERMISSIONS_TO_CONTENTS("Assign permissions to contents", false, true),
    SET_CONTENT_CONTROLLED_PERMISSIONS("Set content controlled permissions", false, true),
    DELETE_USERS("Delete users", false, true),
    PUBLISH_SAMPLES("Publish samples", false, true),
    PUBLISH_WORKBOOK("Publish workbook", false, true),
    PUBLISH_DATASOURCE("Publish datasource", false, true),
    PUBLISH_BUNDLES("Publish bundles", false, true),
    UPDATE_EXTRACT("Update extract", false, true),
    SELF_SERVICE_SCHEDULES_SITE_MIGRATION("Self service schedules site migration", false, true);

    private final String m_strIdentifier;
    private final boolean m_isSingleton;
    private final boolean m_isSiteScoped;

    /**
     * Keys are display strings, not enum names; the identifiers below are all distinct, so no
     * constant shadows another.
     */
    private static final Map<String, Type> NAME_TYPE_MAPPING = Maps.newHashMap();
    static {
      // This runs in a static block rather than the constructor because an enum constructor may
      // not touch this static map, which is not yet set while the constants are built.
      for (Type type : values()) {
        NAME_TYPE_MAPPING.put(type.m_strIdentifier, type);
      }
    }

    Type(String strIdentifier, boolean isSingleton, boolean isSiteScoped) {
      m_strIdentifier = strIdentifier;
      m_isSingleton = isSingleton;
      m_isSiteScoped = isSiteScoped;
    }

    public String getStrIdentifier() {
      return m_strIdentifier;
    }

    public boolean isSingleton() {
      return m_isSingleton;
    }

    public boolean isSiteScoped() {
      return m_isSiteScoped;
    }

    /**
     * Matches the display string exactly and case-sensitively: "Update extract" gives
     * UPDATE_EXTRACT, while "UPDATE_EXTRACT", an unknown string or null gives null.
     */
    public static Type fromString(String str) {
      return NAME_TYPE_MAPPING.get(str);
    }

    /**
     * Returning the identifier lets String.valueOf(type) round-trip through fromString.
     */
    @Override
    public String toString() {
      return m_strIdentifier;
    }
  }

  int getId();

  int getProgress();

  boolean isSucceeded();

  Status getStatus();

  Type getType();

  int getUserId();

  int getSiteId();

  String getWorker();

  String getNotes();

  String getDetailedStatus();

  String getLuid();

  Date getCreatedAt();

  Date getUpdatedAt();

  Date getCompletedAt();
}
