/*
 * Declares a client XML API method collection whose only member is an empty method. Its
 * annotations alone define the "DataserverUrl" method with an empty url, the prefix key, the
 * version it was added in and the desktop client, and the empty body is never meant to do
 * anything.
 */
package com.elverel.api.clientxml.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.ApiVersion;
import com.elverel.api.clientxml.ClientType;
import com.elverel.api.clientxml.ClientXmlApiMethod;
import com.elverel.api.clientxml.ClientXmlApiMethodCollection;

@ApiRegistry(teamAlias = "ssasContentManagement")
@ClientXmlApiMethodCollection(prefix = "dataserver.urlprefix")
public class DataserverMethodCollection {
    @ApiRegistry(
        teamAlias = "vizportal-ops",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
        supports = "Unknown"
    )
    @ClientXmlApiMethod(
        value = "DataserverUrl",
        url="",
        addedIn = ApiVersion.V030,
        clients = {ClientType.DESKTOP}
    )
    // placeholder that only carries the API method annotations
    public void fakeMethod() {
    }
}
