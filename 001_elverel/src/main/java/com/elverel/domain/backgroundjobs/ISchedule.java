package com.elverel.domain.backgroundjobs;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public interface ISchedule {
  /*
   * Basic getters
   */
  String getName();
  int getId();
  int getPriority();
  boolean isActive();
  Date getRunNextAt();
  Date getCreatedAt();
  Date getUpdatedAt();
  Date getEndScheduleAt();

  ScheduleType getScheduleType();
  ScheduledAction getScheduledAction();
  Integer getTaskCount();

  /*
   * Extended frequency information
   */
  boolean isParallel();
  EnumSet<DayOfWeek> getRecurrenceDaysOfWeek();
  DayOfMonth getRecurrenceDayOfMonth();
  int getRecurrenceMinuteInterval();
  int getStartTime();
  int getEndTime();
  boolean isHidden();
  Object getStructuralObject();
  String getLuid();

  enum ScheduledAction {
    EXTRACT(0),
    SUBSCRIPTION(1),
    AD_SYNC(2);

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

  enum ScheduleType {
    HOURLY(0),
    DAILY(1),
    WEEKLY(2),
    MONTHLY(3);

    private int m_value;

    private ScheduleType(int value) {
      this.m_value = value;
    }

    public int getValue() { return m_value; }

    /**
     * Filled by hand. A new ScheduleType constant must also be put here, or a lookup by its value
     * returns null.
     */
    public static final Map<Integer, ScheduleType> INT_TO_SCHEDULE_TYPE = new HashMap<Integer, ScheduleType>();
    static {
      INT_TO_SCHEDULE_TYPE.put(0, HOURLY);
      INT_TO_SCHEDULE_TYPE.put(1, DAILY);
      INT_TO_SCHEDULE_TYPE.put(2, WEEKLY);
      INT_TO_SCHEDULE_TYPE.put(3, MONTHLY);
    }
  }

  enum DayOfWeek {
    /**
     * Values run from 0 for SUN to 6 for SAT.
     */
    SUN(0),
    MON(1),
    TUE(2),
    WED(3),
    THU(4),
    FRI(5),
    SAT(6);

    private int m_value;

    DayOfWeek(int value) {
      m_value = value;
    }

    public int getValue() {
      return m_value;
    }
  }

  enum DayOfMonth {
    DAY_1(1),
    DAY_2(2),
    DAY_3(3),
    DAY_4(4),
    DAY_5(5),
    DAY_6(6),
    DAY_7(7),
    DAY_8(8),
    DAY_9(9),
    DAY_10(10),
    DAY_11(11),
    DAY_12(12),
    DAY_13(13),
    DAY_14(14),
    DAY_15(15),
    DAY_16(16),
    DAY_17(17),
    DAY_18(18),
    DAY_19(19),
    DAY_20(20),
    DAY_21(21),
    DAY_22(22),
    DAY_23(23),
    DAY_24(24),
    DAY_25(25),
    DAY_26(26),
    DAY_27(27),
    DAY_28(28),
    DAY_29(29),
    DAY_30(30),
    DAY_31(31),
    /**
     * DAY_LAST uses 0, which keeps it apart from the calendar days 1 to 31.
     */
    DAY_LAST(0);

    private int m_value;
    
    DayOfMonth(int value) {
      m_value = value;
    }
    
    public int getValue() {
      return m_value;
    }
    
    /**
     * Returns null for null input and for any value with no constant, such as 32 or -1.
     */
    public static DayOfMonth getDayForValue(Integer value) {
      if (value == null) {
        return null;
      }
      return INT_TO_DAY.get(value);
    }
    
    private static final Map<Integer, DayOfMonth> INT_TO_DAY;
    
    static {
      // build() throws on duplicate keys, so two constants sharing a value would make class
      // initialization fail.
      ImmutableMap.Builder<Integer, DayOfMonth> mbInt = new ImmutableMap.Builder<Integer, DayOfMonth>();
      for (DayOfMonth dom : DayOfMonth.values()) {
        mbInt.put(dom.getValue(), dom);
      }
      INT_TO_DAY = mbInt.build();      
    }
  }
}
