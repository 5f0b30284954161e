/*
 * Lists the kinds of object a notification can refer to, each with a fixed numeric id and a
 * lowercase name. It resolves either key back to its constant through two lookup maps, which are
 * filled once when the enum is loaded.
 */
package com.elverel.domain.usernotifications.models;

import java.util.HashMap;
import java.util.Map;

public enum TableauEntityType {
  USER(1, "user"),
  WORKBOOK(2, "workbook"),
  VIEW(3, "view"),
  DATASOURCE(4, "datasource"),
  FLOW(5, "flow"),
  COMMENT(6, "comment"),
  DATA_ALERT(7, "data_alert"),
  SUBSCRIPTION(8, "subscription"),
  PROJECT(9, "project"),
  CUSTOMIZED_VIEW(10, "customized_view"),
  BACKGROUND_JOB(11, "background_job"),
  TASK(12, "task"),
  FLOW_DRAFT(13, "flow_draft"),
  DATA_CONNECTION(14, "data_connection"),
  METRIC(15, "metric"),
  PUBLISHED_CONNECTION(16, "published_connection"),
  COLLECTION(17, "collection"),
  PUBLISHED_CONNECTION_REVISION(18, "published_connection_revision");

  private static final Map<String, TableauEntityType> TYPE_BY_NAME = new HashMap<>();
  private static final Map<Integer, TableauEntityType> TYPE_BY_ID = new HashMap<>();

  static {
    // Every constant goes into both maps; if two constants shared an id or a name, only the later
    // one could be found.
    for (TableauEntityType type : values()) {
      TYPE_BY_NAME.put(type.getName(), type);
      TYPE_BY_ID.put(type.getId(), type);
    }
  }

  /**
   * Unknown names and ids return null rather than a default, and names match case-sensitively; for
   * example, fromName("Workbook") is null while fromName("workbook") gives WORKBOOK.
   */
  public static TableauEntityType fromName(String name) {
    return TYPE_BY_NAME.get(name);
  }

  public static TableauEntityType fromId(int id) {
    return TYPE_BY_ID.get(id);
  }

  private int m_id;
  private String m_name;

  TableauEntityType(int id, String name) {
    m_id = id;
    m_name = name;
  }

  public int getId() {
    return m_id;
  }

  public String getName() {
    return m_name;
  }
}
