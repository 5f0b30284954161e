package com.elverel.model.vizql.session;

import java.util.concurrent.TimeUnit;

/** Memento that holds common {@link VizqlSessionJob} attributes. */
public class VizqlSessionJobParameters {
  public enum JobType { CHECKPOINT, EXPIRE }
  /**
   * Stored delays are always in this unit, and the pool schedules with it.
   */
  public static final TimeUnit VIZQL_SESSION_JOB_TIME_UNIT = TimeUnit.MILLISECONDS;

  private final JobType m_type;
  private final long m_delayMilliseconds;

  /** Constructs the object using {@code jobType}, {@code delay} and {@code delayUnit}
   * parameters.
   *
   * @param jobType  type of a job.
   * @param delay  delay of a job in {@code delayUnit} time units.
   * @param delayUnit  time unit of a {@code delay} parameter.
   */
  public VizqlSessionJobParameters(JobType jobType, int delay, TimeUnit delayUnit) {
    m_type = jobType;
    // TimeUnit.convert truncates toward zero and caps at Long.MAX_VALUE, so 3 SECONDS gives 3000
    // and 1500 MICROSECONDS gives 1.
    m_delayMilliseconds = VIZQL_SESSION_JOB_TIME_UNIT.convert(delay, delayUnit);
  }

  public JobType getType() {
    return m_type;
  }

  public long getDelayMilliseconds() {
    return m_delayMilliseconds;
  }
}
