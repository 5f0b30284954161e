package com.elverel.domain.content.metrics.service;

import com.elverel.domain.content.metrics.IMetricDataPointsBatch;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

/**
 * Service to abstract the handling of metric data points backend
 *
 */
public interface IMetricDataPointService {

  /**
   * Metrics are picked by integer ids, but the site is given as a LUID string.
   */
  IMetricDataPointsBatch getDataPointsByIds(
      final IAuthenticatedUser authUser,
      final Collection<Integer> metricIds,
      final String siteLuid);
}
