/*
 * Declares three desktop-only API entries through annotations on empty methods, each pairing a
 * value name with a server URL path and the version it was added in.
 */
package com.elverel.api.clientxml.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.ApiVersion;
import com.elverel.api.clientxml.ClientType;
import com.elverel.api.clientxml.ClientXmlApiMethod;
import com.elverel.api.clientxml.ClientXmlApiMethodCollection;

@ApiRegistry(teamAlias = "ssasContentManagement")
@ClientXmlApiMethodCollection
public class WGServerMethodsCollection {
    /**
     * Only this entry carries a registry annotation, marking it deprecated and defunct, with low
     * impact and unbounded latency.
     */
    @ApiRegistry(
            teamAlias = "contentspaces",
            criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "deprecated",
            supports = "--Defunct"
    )
    @ClientXmlApiMethod(
            value="CreateProjectsUrl",
            url="/create/projects",
            addedIn = ApiVersion.V026,
            clients=ClientType.DESKTOP)
    public void createProjectsMethodDef()
    {
    }

    /**
     * The only entry here with useSsl set, and the only one added in V031 rather than V026.
     */
    @ClientXmlApiMethod(
            value="GetRedirectWithTrustedTicketUrl",
            url="/trusted/getRedirectWithTrustedTicket",
            addedIn = ApiVersion.V031,
            useSsl = true,
            clients=ClientType.DESKTOP)
    public void getRedirectWithTrustedTicketMethodDef()
    {
    }

    @ClientXmlApiMethod(
            value="WorkbooksExternalUseUrl",
            url="/workbooks",
            addedIn = ApiVersion.V026,
            clients=ClientType.DESKTOP)
    public void workbooksExternalUseMethodDef()
    {
    }
}
