/*
 * Read-only view of the two boolean flags passed into entity loading.
 */
package com.elverel.domain.content.recommendations;

public interface IFeatureFlags {
  boolean getUseJvmStaxImplementation();

  boolean getRelatedViewsEnabled();
}
