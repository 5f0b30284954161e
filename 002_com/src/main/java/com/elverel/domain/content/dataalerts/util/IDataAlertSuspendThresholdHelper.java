/*
 * Contract for reading the suspension failure threshold and testing a data alert against it.
 */
package com.elverel.domain.content.dataalerts.util;

import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.exceptions.FeatureNotEnabledException;

public interface IDataAlertSuspendThresholdHelper {
  int getSuspendThreshold();

  boolean hasSuspendThresholdMet(final DataAlert dataAlert) throws FeatureNotEnabledException;
}
