package com.elverel.domain.broadcast.entitlement;

import java.util.UUID;

/**
 * Broadcast entitlement manages Tableau Broadcast's entitlement.
 */
public interface IBroadcastEntitlementService {
    /**
     * Check whether broadcast is enabled for a given site.
     *
     * @param siteLuid The site luid to which the command applies.
     * @return whether or not broadcast is enabled for the site.
     */
    boolean isBroadcastEnabled(UUID siteLuid);

    /**
     * Enable Tableau Broadcast on a site, if Broadcast is not already set up on the site.
     *
     * @param siteLuid The site luid to which the command applies.
     * @return whether or not the command was successful
     */
     boolean ensureBroadcastIsSetup(UUID siteLuid);
}
