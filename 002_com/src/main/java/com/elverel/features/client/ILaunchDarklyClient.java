/*
 * Hands out flag-evaluation contexts for a user within a site, or for a whole site.
 */
package com.elverel.features.client;

public interface ILaunchDarklyClient {

    public LaunchDarklyContext getUserContext(String userLuid, String siteLuid);

    public LaunchDarklyContext getSiteContext(String siteLuid);
}
