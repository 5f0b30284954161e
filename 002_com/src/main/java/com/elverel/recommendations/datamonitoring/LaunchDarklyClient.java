package com.elverel.recommendations.datamonitoring;

import com.launchdarkly.sdk.LDUser;
import com.launchdarkly.sdk.server.LDClient;

import java.io.IOException;
import java.util.Optional;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Wrapper around the Launch Darkly client.
 *   
 * It only supports:
 *   getInt()
 * This ensures the key, user and enabled config is properly initialized.
 * The client is closed when Spring destroys this bean.
 */
@Component
public class LaunchDarklyClient {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(LaunchDarklyClient.class);

  static final String LD_POD_KEY = "pod";
  static final String LD_USER_NAME = "datamonitoring-datafetching-worker";
  static final String LD_ENABLED_KEY = "saas.launchdarkly.enabled";
  static final String LD_SDK_KEY = "saas.launchdarkly.sdkkey";
  static final String LD_POD_NAME_KEY = "launchdarkly.pod.name";
  /**
   * Launch Darkly stays off unless the enabled property is explicitly true.
   */
  static final Boolean DEFAULT_LD_ENABLED = false;

  private final Optional<LDClient> m_client;
  private final Optional<LDUser> m_user;
  
  @Autowired
  public LaunchDarklyClient(final Environment env) {
    // Read property values:
    final Boolean ldEnabled = env.getProperty(LD_ENABLED_KEY, Boolean.class,
        DEFAULT_LD_ENABLED);
    final Optional<String> sdkKey = getOptionalProperty(LD_SDK_KEY, env);
    final Optional<String> podName =
        getOptionalProperty(LD_POD_NAME_KEY, env);

    // All three settings must be present. If any is missing, no client is created and getInt
    // always returns the caller's default.
    if (ldEnabled && sdkKey.isPresent() && podName.isPresent()) {
      m_client = Optional.of(createLDClient(sdkKey.get()));
      m_user = Optional.of(createLDUser(podName.get()));
    } else {
      m_client = Optional.empty();
      m_user = Optional.empty();
    }
  }

  /**
   * Gets the value from LD.
   * 
   * Returns defaultValue if the SDKKey, pod or if the client is not initialized.
   */
  public int getInt(final String configKey, final int defaultValue) {
    if (!isLaunchDarklyInitialized()) {
      return defaultValue;
    }
    // Both optionals are present here, because the check above requires both.
    return m_client.get().intVariation(configKey, m_user.get(), defaultValue);
  }

  private boolean isLaunchDarklyInitialized() {
    return m_client.isPresent() && m_user.isPresent();
  }

  @PreDestroy
  private void destroy() {
    try {
      // When Launch Darkly is disabled there is no client, so there is nothing to close.
      if (m_client.isPresent()) {
        m_client.get().close();
      }
    } catch (final IOException e) {
      // A @PreDestroy method may not throw checked exceptions, so the IOException is wrapped.
      throw new RuntimeException("Error closing Launch Darkly client.", e);
    }
  }
  
  private LDClient createLDClient(String sdkKey) {
    return new LDClient(sdkKey);
  }

  /**
   * loads the user config object used for Launch Darkly
   */
  private LDUser createLDUser(final String podName) {
    // Every worker uses the same user key. The pod name is sent as a custom attribute so
    // variations can differ per pod.
    return new LDUser.Builder(LD_USER_NAME)
        .custom(LD_POD_KEY, podName)
        .build();
  }

  /**
   * Returns the property as an optional, empty if it is not set.
   */
  private Optional<String> getOptionalProperty(final String key,
      final Environment env) {
    return Optional.ofNullable(env.getProperty(key));
  }
}
