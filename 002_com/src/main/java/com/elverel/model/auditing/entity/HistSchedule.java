package com.elverel.model.auditing.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 *  Object representation of historical data from the hist_schedules table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "hist_schedules")
public class HistSchedule implements Serializable {

  /** Id for the record in the hist_schedules table. */
  protected Integer m_id;
  /** Schedule id from the archived table. */
  protected Integer m_scheduleId;
  /** Schedule name from the archived table. */
  protected String m_name;
  /** Schedule type id from the archived table. */
  protected Integer m_scheduleType;
  /** Schedule priority from the archived table. */
  protected Integer m_priority;
  /** Schedule action from the archived table. */
  protected Integer m_scheduledAction;
  /** Indicates if a schedule is serial or parallel. */
  protected Boolean m_isSerial;
  /** Dictates the days of a week the schedule will run on. */
  protected Integer m_dayOfWeekMask;
  /** Dictates the days of a month the schedule will run on. */
  protected Integer m_dayOfMonthMask;
  /** Minute in which a schedule will start on the hour. */
  protected Integer m_startAtMinute;
  /** Time interval between successive runs of a schedule. */
  protected Integer m_minuteInterval;
  /** Minute in which a schedule will end on the hour. */
  protected Integer m_endAtMinute;
  /** Date and time at which the schedule was ended. */
  protected Date m_endScheduleAt;

  /** Default constructor. */
  public HistSchedule () {
  }

  /**
   * Key from hist_schedules_id_seq, assigned when the row is persisted. The archived schedule's id
   * is kept apart in schedule_id.
   */
  @Id
  @SequenceGenerator(name ="histScheduleGen", sequenceName="hist_schedules_id_seq")
  @GeneratedValue(generator="histScheduleGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id_) {
    m_id = id_;
  }

  @Column(name = "schedule_id")
  public Integer getScheduleId() {
    return m_scheduleId;
  }

  public void setScheduleId(Integer scheduleId_) {
    m_scheduleId = scheduleId_;
  }

  @Column(name = "name")
  public String getName() {
    return m_name;
  }

  public void setName(String name_) {
    m_name = name_;
  }

  @Column(name = "schedule_type")
  public Integer getScheduleType() {
    return m_scheduleType;
  }

  public void setScheduleType(Integer scheduleType) {
    this.m_scheduleType = scheduleType;
  }

  @Column(name = "priority")
  public Integer getPriority() {
    return m_priority;
  }

  public void setPriority(Integer priority) {
    this.m_priority = priority;
  }

  /**
   * Held as an Integer code whose meaning is not defined in this class.
   */
  @Column(name = "scheduled_action")
  public Integer getScheduledAction() {
    return m_scheduledAction;
  }

  public void setScheduledAction(Integer scheduledAction) {
    this.m_scheduledAction = scheduledAction;
  }

  /**
   * The property name isSerial comes from getIsSerial, so the setter must stay setIsSerial for
   * Hibernate to pair them.
   */
  @Column(name = "is_serial")
  public Boolean getIsSerial() {
    return m_isSerial;
  }

  public void setIsSerial(Boolean isSerial) {
    this.m_isSerial = isSerial;
  }

  /**
   * Stored as a plain Integer, and nothing here reads or checks the mask bits.
   */
  @Column(name = "day_of_week_mask")
  public Integer getDayOfWeekMask() {
    return m_dayOfWeekMask;
  }

  public void setDayOfWeekMask(Integer dayOfWeekMask) {
    this.m_dayOfWeekMask = dayOfWeekMask;
  }

  @Column(name = "day_of_month_mask")
  public Integer getDayOfMonthMask() {
    return m_dayOfMonthMask;
  }

  public void setDayOfMonthMask(Integer dayOfMonthMask) {
    this.m_dayOfMonthMask = dayOfMonthMask;
  }

  /**
   * Minute columns are stored as given, with no range check on this side.
   */
  @Column(name = "start_at_minute")
  public Integer getStartAtMinute() {
    return m_startAtMinute;
  }

  public void setStartAtMinute(Integer startAtMinute) {
    this.m_startAtMinute = startAtMinute;
  }

  @Column(name = "minute_interval")
  public Integer getMinuteInterval() {
    return m_minuteInterval;
  }

  public void setMinuteInterval(Integer minuteInterval) {
    this.m_minuteInterval = minuteInterval;
  }

  /**
   * Like the start minute, this is stored unchecked, and no ordering against start_at_minute is
   * enforced here.
   */
  @Column(name = "end_at_minute")
  public Integer getEndAtMinute() {
    return m_endAtMinute;
  }

  public void setEndAtMinute(Integer endAtMinute) {
    this.m_endAtMinute = endAtMinute;
  }

  /**
   * Hibernate maps an un-annotated java.util.Date as a timestamp, keeping the time of day.
   */
  @Column(name = "end_schedule_at")
  public Date getEndScheduleAt() {
    return m_endScheduleAt;
  }

  public void setEndScheduleAt(Date endScheduleAt) {
    this.m_endScheduleAt = endScheduleAt;
  }
}
