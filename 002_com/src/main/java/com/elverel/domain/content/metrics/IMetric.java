/*
 * Describes a metric content item: the view or customized view it connects to, its refresh and
 * schedule times, failed refresh count, suspend state, favorites and usage info. The nested
 * SuspendState maps stored integer codes to states and precomputes which states count as
 * suspended.
 */
package com.elverel.domain.content.metrics;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.usagestats.ContentUsageInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public interface IMetric extends IContentItem {
  /**
   * Each constant carries the integer code that fromIntValue reads back, so the two must change
   * together.
   */
  enum SuspendState {
    NotSuspended(0),
    AutoSuspended(1),
    ManuallySuspended(2);

    public int getValue() {
      return m_value;
    }

    public boolean isSuspended() {
      return this != NotSuspended;
    }

    private SuspendState(int value) {
      m_value = value;
    }

    private final int m_value;

    /**
     * Decodes a stored code, e.g. 1 gives AutoSuspended; any code outside 0 to 2 throws
     * IllegalArgumentException instead of returning null.
     */
    static public SuspendState fromIntValue(int intValue) {
      switch (intValue) {
        case 0:
          return SuspendState.NotSuspended;
        case 1:
          return SuspendState.AutoSuspended;
        case 2:
          return SuspendState.ManuallySuspended;
        default:
          throw new IllegalArgumentException("Unknown suspend state: " + intValue);
      }
    }

    static public final List<SuspendState> SUSPENDED_STATES;
    static public final List<SuspendState> NOT_SUSPENDED_STATES;

    static {
      // Both lists split values() by isSuspended in declaration order, so SUSPENDED_STATES is
      // AutoSuspended then ManuallySuspended and NOT_SUSPENDED_STATES is NotSuspended alone;
      // ImmutableList makes them read-only.
      SUSPENDED_STATES = ImmutableList.copyOf(Arrays.stream(SuspendState.values())
          .filter(suspendState -> suspendState.isSuspended())
          .collect(Collectors.toList()));
      NOT_SUSPENDED_STATES = ImmutableList.copyOf(Arrays.stream(SuspendState.values())
          .filter(suspendState -> !suspendState.isSuspended())
          .collect(Collectors.toList()));
    }
  }

  String getConnectedViewPath();

  String getConnectedViewName();

  Integer getViewId();

  Integer getCustomizedViewId();

  int getIncompleteRefreshAttempts();

  Date getLastRefreshedAt();

  Date getLastScheduledAt();

  SuspendState getSuspendState();

  long getFavoritesTotal();

  ContentUsageInfo getContentUsageInfo();
}
