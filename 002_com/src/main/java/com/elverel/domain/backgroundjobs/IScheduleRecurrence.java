package com.elverel.domain.backgroundjobs;

import com.google.common.collect.ImmutableMap;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * When a schedule recurs: its type, the days it runs on, the minutes between runs and the window
 * of the day (minutes after midnight) it runs in.
 */
public interface IScheduleRecurrence {

  ScheduleType getScheduleType();

  EnumSet<DayOfWeek> getRecurrenceDaysOfWeek();

  EnumSet<DayOfMonth> getRecurrenceDaysOfMonth();

  Integer getRecurrenceMinuteInterval();

  int getStartTime();

  Integer getEndTime();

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

    /**
     * The type named by the given name, ignoring case (for example "Hourly"); null for null.
     *
     * @throws IllegalArgumentException for an unknown name
     */
    public static ScheduleType fromScheduleTypeName(String name) {
      if (name == null) {
        return null;
      }
      for (ScheduleType type : values()) {
        if (type.name().equalsIgnoreCase(name)) {
          return type;
        }
      }
      throw new IllegalArgumentException("Unknown schedule type " + name);
    }

    /**
     * The name of the type as clients see it, for example "Hourly"; null for null.
     */
    public static String toScheduleTypeName(ScheduleType type) {
      if (type == null) {
        return null;
      }
      String name = type.name();
      return name.charAt(0) + name.substring(1).toLowerCase(java.util.Locale.ROOT);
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

    /**
     * The day with the given value, or null if there is none.
     */
    public static DayOfWeek fromValue(int value) {
      for (DayOfWeek day : values()) {
        if (day.m_value == value) {
          return day;
        }
      }
      return null;
    }

    public static EnumSet<DayOfWeek> getAllDaysInWeek() {
      return EnumSet.allOf(DayOfWeek.class);
    }

    /**
     * Bit i of the mask stands for the day with value i (bit 0 is Sunday). Null gives null.
     */
    public static Integer getDayOfWeekMask(EnumSet<DayOfWeek> days) {
      if (days == null) {
        return null;
      }
      int mask = 0;
      for (DayOfWeek day : days) {
        mask |= 1 << day.m_value;
      }
      return mask;
    }

    /**
     * The days whose bits are set in the mask; null gives null.
     */
    public static EnumSet<DayOfWeek> getScheduledDays(Integer mask) {
      if (mask == null) {
        return null;
      }
      EnumSet<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
      for (DayOfWeek day : values()) {
        if ((mask & (1 << day.m_value)) != 0) {
          days.add(day);
        }
      }
      return days;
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

    /**
     * The day with the given value (0 for the last day), or null if there is none.
     */
    public static DayOfMonth fromValue(int value) {
      return INT_TO_DAY.get(value);
    }

    /**
     * Bit n-1 of the mask stands for day n; the last day of the month is bit 31. A mask of 0 has
     * no day. Null gives null.
     */
    public static Integer getDayOfMonthMask(EnumSet<DayOfMonth> days) {
      if (days == null) {
        return null;
      }
      int mask = 0;
      for (DayOfMonth day : days) {
        mask |= maskBit(day);
      }
      return mask;
    }

    /**
     * The days whose bits are set in the mask (see getDayOfMonthMask); null gives null.
     */
    public static EnumSet<DayOfMonth> fromIntMask(Integer mask) {
      if (mask == null) {
        return null;
      }
      EnumSet<DayOfMonth> days = EnumSet.noneOf(DayOfMonth.class);
      for (DayOfMonth day : values()) {
        if ((mask & maskBit(day)) != 0) {
          days.add(day);
        }
      }
      return days;
    }

    /**
     * Reads a mask written as a decimal number; null gives null.
     *
     * @throws NumberFormatException if the text is not a number
     */
    public static EnumSet<DayOfMonth> fromStringMask(String mask) {
      return mask == null ? null : fromIntMask(Integer.valueOf(mask.trim()));
    }

    private static int maskBit(DayOfMonth day) {
      return day == DAY_LAST ? 1 << 31 : 1 << (day.m_value - 1);
    }
  }
}
