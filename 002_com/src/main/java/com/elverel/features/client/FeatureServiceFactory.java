package com.elverel.features.client;

import com.vallalor.core.config.IAppConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureServiceFactory {
  private static final Logger LOG =
      LoggerFactory.getLogger(FeatureServiceFactory.class);

  public static class LaunchDarklyInitializationException extends LaunchControlException {
    /**
     * Handle exception for we aren't initialized.
     *
     * @param what
     *            Exception string.
     */
    public LaunchDarklyInitializationException(final String what) {
      super(what);
    }
  }

  // Allows singleton access, Do *NOT* set this outside of the singleton
  private static FeatureServiceClient client;
  /**
   * Entries are keyed by SDK key, so builders that reuse a key through withSDKKey share one
   * LDClientWrapper.
   */
  private static Map<String, LDClientWrapper> ldClientWrapperMap = new HashMap<>();



  /**
   * The proxy routes calls here until build() sets a client. Its contexts have no Launch Darkly
   * client and no cache, so every lookup sees empty treatments.
   */
  protected static IFeatureService nullClient = new IFeatureService() {

    @Override
    public FeatureServiceContext getSiteContext(final String siteLuid) {
      return new FeatureServiceContext(null, "", siteLuid, null, null, null,
          null);
    }

    @Override
    public FeatureServiceContext getUserContext(final String userLuid, final String siteLuid) {
      return new FeatureServiceContext(null, userLuid, siteLuid, null, null, null,
          null);
    }

    @Override
    public boolean isLaunchControlEnabled() {
      return false;
    }

    @Override
    public boolean isLaunchDarklyEnabled() {
      return false;
    }
  };

  public static class Builder {
    HttpClientWrapper m_wrapper;
    String m_host;
    String m_universe;
    String m_pod;
    LDClientWrapper m_ldClient = null;
    String m_sdkKey;

    protected Builder() {}

    /**
     * Build a feature service client with a valid http client.
     *
     * @param wrapper
     *            An {@link HttpClientWrapper} instance.
     * @return {@link Builder}
     */
    @Deprecated
    public Builder withHttpClient(final HttpClientWrapper wrapper) {
      m_wrapper = wrapper;
      return this;
    }

    /**
     * Launch control service host.
     *
     * @param host
     *            A valid launch control service host URI.
     * @return {@link Builder}
     */
    public Builder withHost(final String host) {
      m_host = host;
      return this;
    }

    /**
     * The universe the client is in.
     *
     * @param universe
     *            Universe identifier as a string.
     * @return {@link Builder}
     */
    public Builder withUniverse(final String universe) {
      m_universe = universe;
      return this;
    }

    /**
     * The Saas pod the client is in.
     *
     * @param pod
     *            Pod identifier as a string.
     * @return {@link Builder}
     */
    public Builder withPod(final String pod) {
      m_pod = pod;
      return this;
    }

    /**
     * Unlike withSDKKey, this always creates a new wrapper and replaces any map entry for the same
     * key.
     */
    public Builder withLDAppConfig(final IAppConfig appConfig) {
      m_ldClient = new LDClientWrapper(appConfig);
      m_sdkKey = appConfig.getString("saas.launchdarkly.sdkkey");
      ldClientWrapperMap.put(m_sdkKey, m_ldClient);
      return this;
    }

    /**
     * LaunchDarkly Client for feature lookups.
     *
     * @param ldClient
     *            LDClient config.
     * @return {@link Builder}
     */
    @Deprecated
    public Builder withLDClient(final LDClientWrapper ldClient) {
      m_ldClient = ldClient;
      return this;
    }

    /**
     * LaunchDarkly SDK key.
     *
     * @param sdkKey
     *            LaunchDarkly SDK Key.
     * @return {@link Builder}
     */
    @Deprecated
    public Builder withSDKKey(final String sdkKey) {
      return withSDKKey(sdkKey, null);
    }

    /**
     * LaunchDarkly SDK key.
     *
     * @param sdkKey LaunchDarkly SDK Key.
     * @param settings LaunchDarkly settings.
     * @return {@link Builder}
     */
    public Builder withSDKKey(final String sdkKey, final Map<String, String> settings) {
      m_sdkKey = sdkKey;
      if (ldClientWrapperMap.containsKey(m_sdkKey)) {
        m_ldClient = ldClientWrapperMap.get(m_sdkKey);
      } else {
        m_ldClient = new LDClientWrapper(m_sdkKey, settings);
        ldClientWrapperMap.put(m_sdkKey, m_ldClient);
      }

      return this;
    }


    /**
     * Build the {@link FeatureServiceClient} singleton. At this point
     * any {@link IFeatureService} implementation you call should be able to work.
     *
     * @throws LaunchDarklyInitializationException
     */
    public void build() {
      // A repeated build is ignored only when no SDK key was set. When a key was set, the existing
      // client is replaced.
      if (client != null && m_sdkKey == null) {
        LOG.error("Re-initializing the LaunchDarkly client. It should only be initialized once.");
        return;
      }
      if (m_ldClient != null) {
        LOG.info("Configuring with Launch Darkly.");
        // A pod is required only when Launch Darkly is configured.
        if (m_pod == null) {
          throw new LaunchDarklyInitializationException("A valid pod is required.");
        }
      } else {
        LOG.error("We're trying to build a client without launch darkly configured.");
      }

      // A null cache is passed, so isLaunchControlEnabled is false. Custom parameters are always
      // an empty map.
      client =
          new FeatureServiceClient(null, m_ldClient, m_universe, m_pod, new HashMap<String, String>());
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  // Routes calls to the configured client, or to the null client until one is configured
  private static InvocationHandler handler = new InvocationHandler() {
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args)
        throws Throwable {
      // The client is read on every call, so a client built after getClient() takes effect at
      // once. Method.invoke wraps exceptions from the target in InvocationTargetException, so the
      // target's own exception is rethrown to the caller.
      try {
        if (null == client) // If the implementation is null we must use null implementation
        {
          return method.invoke(nullClient, args);
        }
        return method.invoke(client, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
  };

  // Allows getClient to be called before configure is, retrieves the configured object at real call
  // time
  private static IFeatureService proxyClient =
      (IFeatureService) Proxy.newProxyInstance(
          IFeatureService.class.getClassLoader(),
          new Class[] {IFeatureService.class}, handler);

  /**
   * Returns a client for querying against the configured feature systems.
   *
   * @return {@link IFeatureService}
   */
  public static IFeatureService getClient() {
    // Every caller gets the same proxy, so a reference held across rebuilds still reaches the
    // current client.
    return proxyClient;
  }

  /**
   * Returns if the current client is configured.
   *
   * @return true if it is configured, otherwise will return false.
   */
  public static boolean isClientConfigured() {
    return client != null;
  }

  /**
   * Resets the global launch control client.
   */
  protected static void _resetClient() {
    // This also clears the SDK-key map, so the next withSDKKey creates a fresh wrapper.
    client = null;
    ldClientWrapperMap.clear();
  }
}
