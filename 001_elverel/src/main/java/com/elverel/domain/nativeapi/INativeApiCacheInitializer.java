package com.elverel.domain.nativeapi;

/**
 * Returns nothing, so this call gives callers no signal that caches are ready.
 */
public interface INativeApiCacheInitializer {

  /**
   * Let Wiring know that the NativeAPI caches are ready for writing.
   */
  public void initializeNativeApiCaches();
}
