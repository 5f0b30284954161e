/*
 * Spring REST controller for server-administrator operations under a version-prefixed path:
 * clearing stored OpenID subject links for one named user or for all users, listing domains, and
 * editing one domain. Each handler is guarded by annotations that require the ServerAdministrator
 * role without a site scope, set the lowest API version the route exists in, and name an
 * instrumentation metric. The OpenID handlers pass the caller straight to the authentication
 * service and answer 200 with an empty body. The domain handlers call the admin service and wrap
 * its TsResponse with the requested version, so the serialised shape can follow that version.
 */
package com.elverel.api.rest.admin;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.RestApiController;
import com.elverel.api.rest.impl.RestApiAdminService;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.DomainDirectiveType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.impl.SharedDomainService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.instrumentation.Instrumented;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every route below begins with the {apiVersion} segment, and bodies are XML or JSON in UTF-8,
 * chosen by content negotiation.
 */
@RequestMapping(value = "/{apiVersion}", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
@RestController
@ApiRegistry(teamAlias = "scp")
public class RestApiAdminController
{
    private final Logger m_logger = LoggerFactory.getLogger( RestApiController.class );
    private final IAuthenticationService m_authenticationService;

    private IRestApiAppService m_restApiAppService;
    private RestApiAdminService m_restAdminService;
    private SharedDomainService m_sharedDomainService;

    // All four collaborators are supplied through this constructor, so the fields are set once
    // when Spring builds the bean.
    @Autowired
    public RestApiAdminController(IAuthenticationService authenticationService,
            IRestApiAppService restApAppService, RestApiAdminService restAdminService,
            SharedDomainService domainService)
                    throws Exception
    {
        m_authenticationService = authenticationService;
        m_restApiAppService = restApAppService;
        m_restAdminService = restAdminService;
        m_sharedDomainService = domainService;
    }

    // This route exists from version 3.10 on. targetUsername has no binding annotation, so Spring
    // reads it as a request parameter. The authenticated caller goes to the service along with the
    // name.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @RequestMapping(value = "/auth/reset_openid_sub", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(roleRequired = "ServerAdministrator", siteScoped = false)
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.resetOpenIdSub")
    public void resetOpenIdSub(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser user, String targetUsername)
    {
        m_authenticationService.resetOpenIdSub(user, targetUsername);
    }

    // This route exists only from 3.11 on and takes no target, since it acts on every user's link
    // rather than one named user.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_11)
    @RequestMapping(value = "/auth/reset_all_openid_subs", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(roleRequired = "ServerAdministrator", siteScoped = false)
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.resetAllOpenIdSubs")
    public void resetAllOpenIdSubs(final @RestApiVersionParam RestApiVersion apiVersion,
        final IAuthenticatedUser user)
    {
        m_authenticationService.resetAllOpenIdSubs(user);
    }

    // Domain routes, like the OpenID routes above, set siteScoped to false: no site is in their path.
    @RestApiMethod( validStartingFromVersion= RestApiVersion.V3_11 )
    @RequestMapping(value = "/domains", method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(roleRequired = "ServerAdministrator", siteScoped = false)
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.listDomains")
    public IRestApiResponse listDomains(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser user)
    {
        // The service builds the domain list for this caller. The wrapper then tags it with
        // apiVersion before it is serialised.
        TsResponse response = m_restAdminService.listDomains(user);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    @RestApiMethod( validStartingFromVersion=RestApiVersion.V3_11)
    @RequestMapping(value = "/domains/{domainId}", method = RequestMethod.PUT)
    @WithRestApiAuthenticatedUser(roleRequired = "ServerAdministrator", siteScoped = false)
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.editDomain")
    public IRestApiResponse editDomain(@RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser user, @PathVariable String domainId,
        @RequestBody TsRequest tsRequest)
    {
        DomainDirectiveType domainRequest = tsRequest.getDomain();
        // The id in the path overrides any id in the body, so the URL decides which domain
        // changes: PUT /3.11/domains/5 with a body id of 7 edits domain 5.
        domainRequest.setId(domainId);
        TsResponse response = m_restAdminService.editDomain(user, domainRequest);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }
}
