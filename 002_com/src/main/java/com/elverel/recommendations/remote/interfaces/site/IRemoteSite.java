package com.elverel.recommendations.remote.interfaces.site;

/**
 * getId is a boxed Integer. Unboxing a null id into the int siteId parameters elsewhere throws
 * NullPointerException.
 */
public interface IRemoteSite {
    /**
     * Gets the id of the site
     * @return the id of the site
     */
    Integer getId();

    /**
     * Gets the luid of the site
     * @return the luid of the site
     */
    String getLuid();

    /**
     * Gets whether or not visualization recommendations are enabled for the site
     * @return whether or not visualization recommendations are enabled for the site
     */
    boolean isVizRecommendationsEnabled();
}
