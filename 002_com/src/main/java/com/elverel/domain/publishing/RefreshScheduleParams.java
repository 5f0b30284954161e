/*
 * Describes whether a refresh schedule should change and to which ids. The three static factories
 * are the only way to build one, and each pairs the isUpdating flag with its id list.
 */
package com.elverel.domain.publishing;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RefreshScheduleParams {
  private final boolean m_isUpdating;
  private final List<Integer> m_scheduleIds;

  private RefreshScheduleParams(boolean isUpdating, List<Integer> scheduleIds) {
    this.m_isUpdating = isUpdating;
    this.m_scheduleIds = scheduleIds;
  }

  public static RefreshScheduleParams createParamsToSetSchedule(List<Integer> scheduleIds) {
    Objects.requireNonNull(scheduleIds);
    return new RefreshScheduleParams(true, scheduleIds);
  }

  public static RefreshScheduleParams createParamsToSetEmptySchedule() {
    return new RefreshScheduleParams(true, new ArrayList<>());
  }

  /**
   * Here an empty list means no change, unlike the empty-schedule factory, so read isUpdating
   * before the ids.
   */
  public static RefreshScheduleParams createParamsToKeepExistingSchedule() {
    return new RefreshScheduleParams(false, new ArrayList<>());
  }

  public boolean isUpdating() {
    return m_isUpdating;
  }

  public List<Integer> getScheduleIds() {
    return m_scheduleIds;
  }
}
