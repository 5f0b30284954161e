package com.elverel.features.client;

/**
 * FeatureServiceFactory hands out a dynamic proxy of this interface. Every method declared here is
 * dispatched by reflection to the built client or to the null client.
 */
public interface IFeatureService {

  /**
   * Applies the specified context and grabs the treatments assigned to that context.
   *
   *
   * @param userLuid User's Tableau luid.
   * @param siteLuid Tableau Site luid.
   * @return A {@link FeatureServiceContext} which holds the treatments for the given context.
   */
  FeatureServiceContext getUserContext(final String userLuid, final String siteLuid);

  /**
   * Applies the specified context and grabs the treatments assigned to that context.
   *
   *
   * @param siteLuid Tableau Site luid.
   * @return A {@link FeatureServiceContext} which holds the treatments for the given context.
   */
  FeatureServiceContext getSiteContext(final String siteLuid);

  /**
   * Returns if the launch control is active. This will return false if it is using a null client.
   *
   * @return True if the launch control client exists. Otherwise false.
   */
  public boolean isLaunchControlEnabled();

  /**
   * Returns if launch darkly is active. This will return false if it is using a null client.
   *
   * @return True if launch darkly exists. Otherwise false.
   */
  public boolean isLaunchDarklyEnabled();

}
