/*
 * Spring component that reads a boolean config flag at startup and switches on publishing call
 * monitoring when the flag is true. If the flag can't be read, monitoring stays off.
 */
package com.elverel.domain.publishing.aspect;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.monitoring.api.PublishingInstrumentedManager;
import com.elverel.domain.publishing.metric.IPublishingMetricSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PublishingMonitoringAspectManagerConfigurator implements InitializingBean {
  static final String FLAG_MONITORING_ON =
      "publish.monitoring.instrumentation.enabled";
  final Logger m_logger =
      LoggerFactory.getLogger(PublishingMonitoringAspectManagerConfigurator.class);

  @Autowired
  private IAppConfig m_appConfig;
  /**
   * The field is not read here; its presence forces a concrete metric source bean to be created.
   */
  @Autowired // Injected only so that a concrete metric source component gets created.
  private IPublishingMetricSource m_metricSource;

  @Override
  public void afterPropertiesSet() {
    // Runs after injection, so m_appConfig is already set; the flag is logged whether it is on or
    // off.
    boolean isEnabled = getConfigValue();
    m_logger.info("Publishing call monitoring flag is set to {}", isEnabled);
    if(isEnabled) {
      // Monitoring is only switched on here, never off.
      PublishingInstrumentedManager.activateMonitoring();
    }
  }

  /**
   * Any RuntimeException from the config lookup is logged and counts as disabled, so startup
   * continues.
   */
  private boolean getConfigValue() {
    try {
      return m_appConfig.getBool(FLAG_MONITORING_ON);
    } catch (RuntimeException ex) {
      m_logger.warn("Unable to retrieve config value for key FLAG_MONITORING_ON", ex);
      return false;
    }
  }
}
