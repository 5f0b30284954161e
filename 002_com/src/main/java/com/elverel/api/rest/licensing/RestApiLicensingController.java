/*
 * Serves three versioned POST endpoints that each take a TsRequest body and hand one part of it to
 * the licensing application service. The activation endpoint passes the activation part and the
 * licensing endpoint passes the licensing part. Each of these two wraps the service's TsResponse
 * with the version taken from the path. The registration endpoint passes the registration part and
 * returns no body. The static aroundBody methods repeat these three bodies as functions that take
 * the controller as their first argument, which lets the closure classes call them. The injected
 * service is the only state the handlers share. Replies are XML or JSON in UTF-8.
 */
package com.elverel.api.rest.licensing;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@ApiRegistry(teamAlias = "licensingdev")
@RestController
@RequestMapping(value = { "/{apiVersion}" }, produces = {MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8"})
public class RestApiLicensingController {
    private final Logger m_logger = LoggerFactory.getLogger(RestApiLicensingController.class);

    // This is the only collaborator. Every public handler and every static body calls through it,
    // so it must be set before any request arrives.
    private final RestApiLicensingAppService m_licensingAppService;

    // Spring supplies the service through this constructor. The field is final, so the service
    // cannot be replaced after construction.
    @Autowired
    public RestApiLicensingController(RestApiLicensingAppService licensingAppService) throws Exception {
        m_licensingAppService = licensingAppService;
    }

    // Runs once after injection and only writes a startup log line.
    @PostConstruct
    public void setUp() {
        m_logger.info("REST API licensing controller started successfully.");
    }

    // Handles POST /{apiVersion}/licensing. It is declared valid from V3_5, answers 201 Created on
    // success and is marked deprecated.
    @ApiRegistry(
            supports = "PowerTool Activation",
            teamAlias = "Licensing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_5)
    @RequestMapping(method = RequestMethod.POST, value = { "/licensing" })
    @ResponseStatus(HttpStatus.CREATED)
    @Instrumented("api.rest.powerToolActivation")
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Deprecated
    public IRestApiResponse powerToolActivation(
            final @RestApiVersionParam RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final @RequestBody TsRequest tsRequest,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        // Only the activation part of the body reaches the service. The authenticated user is
        // passed along with it, as the licensing endpoint also does.
        TsResponse wrappedResponse = m_licensingAppService.requestPowerToolActivation(apiVersion, authUser, tsRequest.getPowerToolActivation());
        // Wrapping with the path version makes the reply carry the same version the caller asked
        // for, for example V3_5 in, V3_5 out.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, wrappedResponse);
    }

    // Handles POST /{apiVersion}/powertool-licensing. It is declared valid from V3_15 and answers
    // 200 OK.
    @ApiRegistry(
            supports = "PowerTool Licensing",
            teamAlias = "Licensing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
    @RequestMapping(method = RequestMethod.POST, value = { "/powertool-licensing" })
    @ResponseStatus(HttpStatus.OK)
    @Instrumented("api.rest.powerToolLicensing")
    @WithRestApiAuthenticatedUser(siteScoped = false)
    public IRestApiResponse powerToolLicensing(
            final @RestApiVersionParam RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final @RequestBody TsRequest tsRequest,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        // Only the licensing part of the body is sent to the service, together with the version
        // and the authenticated user.
        TsResponse wrappedResponse = m_licensingAppService.requestPowerToolLicensing(apiVersion, authUser, tsRequest.getPowerToolLicensing());
        // The licensing reply is wrapped the same way as the activation reply, using the version
        // from the path.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, wrappedResponse);
    }

    // Handles POST /{apiVersion}/powertool-registration. It is declared valid from V3_15 and
    // answers 204 No Content, so it has no reply body to wrap.
    @ApiRegistry(
            supports = "PowerTool Registration",
            teamAlias = "Licensing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
    @RequestMapping(method = RequestMethod.POST, value = { "/powertool-registration" })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Instrumented("api.rest.powerToolRegistration")
    @WithRestApiAuthenticatedUser(siteScoped = false)
    public void powerToolRegistration(
            final @RestApiVersionParam RestApiVersion apiVersion,
            final IAuthenticatedUser authUser,
            final @RequestBody TsRequest tsRequest,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        // Unlike the other two endpoints, the authenticated user is not passed on. The service
        // receives only the version and the registration part.
        m_licensingAppService.requestPowerToolRegistration(apiVersion, tsRequest.getPowerToolRegistration());
    }

    // Endpoint bodies run by the around-advice closures
    static final IRestApiResponse powerToolActivation_aroundBody0(RestApiLicensingController controller,
            RestApiVersion apiVersion, IAuthenticatedUser authUser, TsRequest tsRequest, HttpServletRequest request,
            HttpServletResponse response, JoinPoint joinPoint) {
        // Because this method is static, it reaches the service through the controller argument.
        // It repeats the call in powerToolActivation, so the direct path and the closure path
        // behave the same only while the two stay in step.
        TsResponse wrappedResponse = controller.m_licensingAppService.requestPowerToolActivation(apiVersion, authUser, tsRequest.getPowerToolActivation());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, wrappedResponse);
    }

    // Static copy of the powerToolLicensing body that AjcClosure3 invokes with its captured
    // arguments.
    static final IRestApiResponse powerToolLicensing_aroundBody2(RestApiLicensingController controller,
            RestApiVersion apiVersion, IAuthenticatedUser authUser, TsRequest tsRequest, HttpServletRequest request,
            HttpServletResponse response, JoinPoint joinPoint) {
        // Repeats the service call and version wrapping in powerToolLicensing. A change to one
        // copy needs the same change in the other.
        TsResponse wrappedResponse = controller.m_licensingAppService.requestPowerToolLicensing(apiVersion, authUser, tsRequest.getPowerToolLicensing());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, wrappedResponse);
    }

    // Static copy of the powerToolRegistration body that AjcClosure5 invokes. Its void result is
    // why that closure returns null.
    static final void powerToolRegistration_aroundBody4(RestApiLicensingController controller,
            RestApiVersion apiVersion, IAuthenticatedUser authUser, TsRequest tsRequest, HttpServletRequest request,
            HttpServletResponse response, JoinPoint joinPoint) {
        // Matches powerToolRegistration: only the version and the registration part go to the
        // service.
        controller.m_licensingAppService.requestPowerToolRegistration(apiVersion, tsRequest.getPowerToolRegistration());
    }
}
