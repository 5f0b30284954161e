package com.elverel.service.wrapper;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.config.ServiceRegistrationHolder;

import java.time.Duration;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Common wrapper parameters. Many components will need to
 * use common parameters when constructing, so this class avoids
 * code duplication.
 */
public final class WrapperInfo {
  private final String m_name;
  private final ServiceRegistrationHolder m_registration;
  private final Properties m_staticProperties;
  /**
   * All four values are milliseconds held in an int, so at most about 24.8 days.
   */
  private final int m_reloadInitialDelay;
  private final int m_reloadDelay;
  private final int m_reloadGracePeriod;
  private final int m_shutdownProcessDelay;

  /**
   * Initializes an instance of {@link WrapperInfo}
   *
   * @param  app application resources
   * @param  name the unique name of the wrapper; must be non-empty
   * @param  registration the helper object to use for (re)registration
   *
   * @throws IllegalArgumentException when any of parameters fails a
   *         pre-condition
   */
  public WrapperInfo(IAppConfig app,
                     String name,
                     ServiceRegistrationHolder registration) {
    Preconditions.checkArgument(app != null, "app is null");
    Preconditions.checkArgument(StringUtils.isNotBlank(name),
                                "name blank or null");
    Preconditions.checkArgument(registration != null,
                                "registration is null");

    m_name = name;
    m_registration = registration;

    // Read once here; later property changes reach the process only through the dynamic config
    // passed to onReload.
    m_staticProperties = app.getAllProperties();
    // Keys are built from the wrapper name, for example "<name>.app.reloadDelay".
    m_reloadInitialDelay = app.getInt(name + ".app.reloadInitialDelay");
    m_reloadDelay = app.getInt(name + ".app.reloadDelay");
    m_reloadGracePeriod = app.getInt(name + ".app.reloadGracePeriod");
    m_shutdownProcessDelay = app.getInt(name + ".app.shutdownProcessDelay");
  }

  /**
   * Returns the name of the wrapper.
   */
  public String getName() {
    return m_name;
  }

  /**
   * Returns the helper object to use for (re)registration.
   */
  ServiceRegistrationHolder getRegistration() {
    return m_registration;
  }

  /**
   * Returns the static properties loaded
   */
  Properties getStaticProperties() {
    return m_staticProperties;
  }

  /**
   * Returns the initial delay period between starting this
   * wrapper and the first scheduled conf reload.
   *
   * @return initial delay
   */
  Duration getReloadInitialDelay() {
    return Duration.ofMillis(m_reloadInitialDelay);
  }

  /**
   * Returns the delay period between two scheduled conf reloads. Note
   * that a reload does not imply the conf will change, since the new
   * contents may match the existing ones.
   *
   * @return delay between conf reloads
   */
  Duration getReloadDelay() {
    // Passed to scheduleWithFixedDelay, which rejects a delay of 0 or less with
    // IllegalArgumentException.
    return Duration.ofMillis(m_reloadDelay);
  }

  /**
   * Returns the grace period between the last reload request and the
   * next time conf generation is allowed to occur.
   *
   * @return grace period after a reload request
   */
  Duration getReloadGracePeriod() {
    // A value of 0 lets a triggered reload run at the next scheduled tick.
    return Duration.ofMillis(m_reloadGracePeriod);
  }

  /**
   * Returns the duration to wait after stopping the underlying process
   * before terminating forcibly.
   *
   * @return the shutdown wait duration
   */
  Duration getShutdownProcessDelay() {
    // Must be positive, since awaitTermination rejects a delay of 0 or less.
    return Duration.ofMillis(m_shutdownProcessDelay);
  }
}
