/*
 * Immutable holder for two boolean flags, fixed at construction and read back through the
 * IFeatureFlags getters; there are no setters, so changing a flag needs a new instance.
 */
package com.elverel.domain.content.recommendations;

public class FeatureFlags implements IFeatureFlags{
  private final boolean m_useJvmStaxImplementation;
  private final boolean m_relatedViewsEnabled;

  public FeatureFlags(boolean useJvmStaxImplementation, boolean relatedViewsEnabled) {
    m_useJvmStaxImplementation = useJvmStaxImplementation;
    m_relatedViewsEnabled = relatedViewsEnabled;
  }

  @Override
  public boolean getUseJvmStaxImplementation() {
    return m_useJvmStaxImplementation;
  }

  @Override
  public boolean getRelatedViewsEnabled() { return m_relatedViewsEnabled; }
}
