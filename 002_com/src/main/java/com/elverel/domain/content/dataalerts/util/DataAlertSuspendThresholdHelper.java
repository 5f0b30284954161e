/*
 * Decides whether a data alert should be suspended by comparing its failure count with an integer
 * threshold read from the app configuration on each call.
 */
package com.elverel.domain.content.dataalerts.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.exceptions.FeatureNotEnabledException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
/**
 * Helper class for threshold for suspended alert
 */
public class DataAlertSuspendThresholdHelper implements IDataAlertSuspendThresholdHelper {

  private final IAppConfig m_app;
  private static final String SUSPEND_THRESHOLD_YML_SETTING_NAME =
      "dataAlerts.SuspendFailureThreshold";


  @Autowired
  public DataAlertSuspendThresholdHelper(final IAppConfig app) {
    m_app = app;
  }

  @Override
  public int getSuspendThreshold() throws FeatureNotEnabledException {
    return m_app.getInt(SUSPEND_THRESHOLD_YML_SETTING_NAME);
  }

  @Override
  public boolean hasSuspendThresholdMet(final DataAlert dataAlert) throws FeatureNotEnabledException {
    // The threshold is met once failures reach it: with a threshold of 5, a count of 5 returns
    // true and a count of 4 returns false.
    return getSuspendThreshold() <= dataAlert.getFailureCount();
  }
}
