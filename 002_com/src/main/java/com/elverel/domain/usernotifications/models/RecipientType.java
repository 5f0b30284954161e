package com.elverel.domain.usernotifications.models;

import java.util.HashMap;
import java.util.Map;

/**
 * The different types of notification recipients, identified by a numeric id.
 * Unknown ids resolve to {@link #TARGETED}.
 */
public enum RecipientType {
  /**
   * Ids must stay unique, or the later constant overwrites the earlier one in the lookup map.
   */
  TARGETED(1),

  INFORMED(2),
  ;

  private int m_id;

  private static final Map<Integer, RecipientType> TYPE_BY_ID = new HashMap<>();

  static {
    for (RecipientType type : RecipientType.values()) {
      TYPE_BY_ID.put(type.getId(), type);
    }
  }

  /**
   * Null or unknown ids return TARGETED, never null.
   */
  public static RecipientType fromId(Integer id) {
    RecipientType type = TYPE_BY_ID.get(id);
    if (type == null) {
      return TARGETED;
    } else {
      return type;
    }
  }

  RecipientType(int id) {
    m_id = id;
  }

  public int getId() {
    return m_id;
  }
}
