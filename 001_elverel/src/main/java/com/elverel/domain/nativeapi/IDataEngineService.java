package com.elverel.domain.nativeapi;

/**
 * An interface for checking on Dataengine
 */
public interface IDataEngineService {

  /**
   * Pings the data engine instance that runs on this host
   *
   * @return whether we can ping it successfully; false when none runs on this host
   */
  boolean pingLocalHyper();
}
