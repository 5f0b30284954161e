package com.elverel.domain.backgroundjobs;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public interface ISchedule extends IScheduleRecurrence {
  /*
   * Basic getters
   */
  String getName();
  int getId();
  Integer getPriority();
  boolean isActive();
  Date getRunNextAt();
  Date getCreatedAt();
  Date getUpdatedAt();
  Date getEndScheduleAt();

  ScheduleType getScheduleType();
  ScheduledAction getScheduledAction();
  /**
   * The number of tasks on the schedule, or null when this view of the schedule does not carry it.
   */
  default Integer getTaskCount() {
    return null;
  }

  /*
   * Extended frequency information
   */
  boolean isParallel();
  EnumSet<DayOfWeek> getRecurrenceDaysOfWeek();
  DayOfMonth getRecurrenceDayOfMonth();
  Integer getRecurrenceMinuteInterval();
  int getStartTime();
  Integer getEndTime();
  boolean isHidden();
  Object getStructuralObject();
  String getLuid();

  DefinedBy getDefinedBy();
  String getTimeZoneId();
  Integer getSerialCollectionId();
  boolean isActionable();
  boolean isEnabledForLinkedTasks();

  enum ScheduledAction {
    EXTRACT(0),
    SUBSCRIPTION(1),
    AD_SYNC(2),
    SYSTEM(3),
    FLOW(4),
    DATA_ACCELERATION(5),
    AUTO_REFRESH_EXTRACT(6);

    private int m_value;

    ScheduledAction(int value) {
      this.m_value = value;
    }

    public int getValue() { return m_value; }

    /**
     * Built by looping over values(), so a new constant is added here automatically. Two constants
     * with the same value would silently overwrite each other in the HashMap.
     */
    public static final Map<Integer, ScheduledAction> INT_TO_SCHEDULED_ACTION;
    static {
      INT_TO_SCHEDULED_ACTION = new HashMap<Integer, ScheduledAction>();
      for (ScheduledAction s: ScheduledAction.values()) {
        INT_TO_SCHEDULED_ACTION.put(s.getValue(), s);
      }
    }
  }

  /**
   * Who made a schedule; the value is what the schedules.defined_by column stores.
   */
  enum DefinedBy {
    SYSTEM_ADMIN(0),
    SELF_SERVICE(1),
    UNMANAGED(2);

    private final int m_value;

    DefinedBy(int value) {
      m_value = value;
    }

    public int getValue() {
      return m_value;
    }

    /**
     * The constant with the given value, or null for null or an unknown value.
     */
    public static DefinedBy fromValue(Integer value) {
      if (value == null) {
        return null;
      }
      for (DefinedBy definedBy : values()) {
        if (definedBy.m_value == value) {
          return definedBy;
        }
      }
      return null;
    }
  }
}
