package com.elverel.domain.nativeapi;

/**
 * An interface for checking on Dataengine
 */
public interface IDataEngineService {

  /**
   * Pings dataengine
   *
   * @return whether we can ping dataengine successfully
   */
  boolean pingDataengine();
}
