/*
 * Exposes a POST endpoint under a versioned, site-scoped path that looks up databases and tables
 * from connection XML. It produces XML or JSON. The class is conditioned on the app configuration
 * key for the asset anchor feature. The handler passes the authenticated user and request body to
 * the app service. It then wraps the resulting response for the requested API version.
 */
package com.elverel.api.rest.assetanchor;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(
    teamAlias = "datacatalogteam"
)
@RestController
@RequestMapping(
    value = "/{apiVersion}/sites/{siteLuid}",
    produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"}
)
@ConditionalOnAppConfiguration(
    key = "features.AssetAnchorService"
)
public class RestApiAssetAnchorController {

    // The app service does the feature check, decoding, lookup, and error translation, so the
    // handler adds only version wrapping.
    private final RestApiAssetAnchorAppService m_restApiAssetAnchorAppService;

    @Autowired
    public RestApiAssetAnchorController(RestApiAssetAnchorAppService restApiAssetAnchorAppService) {
      m_restApiAssetAnchorAppService = restApiAssetAnchorAppService;
    }

    // The method is marked valid from API version 3.13 and answers 200 on success. Errors reach
    // the client as the REST exceptions thrown by the app service.
    @ApiRegistry(
        teamAlias = "datacatalogteam",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Asset Anchor Service",
        dependencies = "postgres"
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/databaseAndTables/lookup", method = RequestMethod.POST)
    @Instrumented(value = "api.rest.databaseAndTables.lookup")
    public IRestApiResponse databaseAndTablesLookup(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @RequestBody TsRequest tsRequest
    ) {
        TsResponse response = m_restApiAssetAnchorAppService.databaseAndTablesLookup(authUser, tsRequest);
        // The same response object is wrapped with the caller's API version before it is returned.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

}
