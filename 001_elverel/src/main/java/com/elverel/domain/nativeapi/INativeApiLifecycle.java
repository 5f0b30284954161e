package com.elverel.domain.nativeapi;

import java.util.Properties;

/**
 * An interface for managing the lifecycle of an embedded NativeAPI instance.
 * This presently includes methods:
 * <ul>
 * <li> for starting the NativeAPI instance
 * <li> for stopping the NativeAPI instance
 * <li> for querying information on the current NativeAPI
 * </ul>
 */

public interface INativeApiLifecycle {

  /**
   * Start the embedded NativeAPI
   * @param properties the properties to start with
   */
  void start(Properties properties);

  /**
   * Stop the embedded NativeAPI
   */
  void stop();

  /**
   * Version details of the running embedded NativeAPI, as the four strings that INativeApiVersion
   * exposes.
   */
  INativeApiVersion getNativeApiVersion();
}
