/*
 * Holds two methods with empty bodies whose annotations carry all the information: each registers
 * a client-facing API entry with a browser URL path, the version it was added in, the desktop and
 * mobile clients and the PKCE feature flag.
 */
package com.elverel.api.clientxml.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.ApiVersion;
import com.elverel.api.clientxml.ClientType;
import com.elverel.api.clientxml.ClientXmlApiMethod;
import com.elverel.api.clientxml.ClientXmlApiMethodCollection;

/**
 * The class-level team alias differs from the one set on each method, and the method-level
 * annotations give their own values.
 */
@ApiRegistry(teamAlias="Cloud-User-Services")
@ClientXmlApiMethodCollection
public class PKCEBrowserUrlCollection {
    /**
     * The value string is marked not to be changed, and the url is a path after '#', unlike the
     * plain paths used by other collections.
     */
    @ApiRegistry(
            teamAlias="Cloud-Identity-Services",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = "Mobile Client",
            supports = "SignIn")
    @ClientXmlApiMethod(
            value = "PKCEGenerateCodeChallengeBrowserUrl", // do not change
            url="/#/pkce/generateCodeChallenge",
            addedIn = ApiVersion.V031,
            clients = { ClientType.DESKTOP, ClientType.MOBILE },
            featureFlag = "PKCE"
    )
    public void generateCodeChallenge()
    {
    }

    /**
     * Identical to the code-challenge entry except for its value name and url path.
     */
    @ApiRegistry(
        teamAlias="Cloud-Identity-Services",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "Mobile Client",
        supports = "SignIn")
    @ClientXmlApiMethod(
            value = "PKCELoginBrowserUrl", // do not change
            url="/#/pkce/login",
            addedIn = ApiVersion.V031,
            clients = { ClientType.DESKTOP, ClientType.MOBILE },
            featureFlag = "PKCE"
    )
    public void login()
    {
    }
}
