/*
 * Exposes site-scoped HTTP endpoints that read, create, update and delete data quality triggers,
 * either one trigger by its identifier or many selected by a content type plus a filter query.
 * Each handler passes the authenticated user and the path, filter or body values straight to the
 * one injected application service, which does the work and builds the response model. Handlers
 * that return data then wrap that model with the requested API version, so it can be written as
 * XML or JSON. The controller holds no state beyond the service and a logger, and every endpoint
 * is marked valid from version 3.10 onward.
 */
package com.elverel.api.rest.dataquality;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiFilterQueryParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import javax.annotation.PostConstruct;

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
 * The base path carries the API version and site identifier for every handler below, and the
 * produces list limits responses to UTF-8 encoded XML or JSON.
 */
@ApiRegistry(teamAlias = "datacatalogteam")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}/dataQualityTriggers", produces = {
        "application/xml;charset=utf-8",
        "application/json;charset=utf-8" })
public class RestApiDataQualityTriggersController
{
    // Only the startup message in setUp writes to this logger; the request handlers log nothing
    // themselves.
    private final Logger m_logger = LoggerFactory.getLogger(RestApiDataQualityTriggersController.class);

    // ========== REST API Dependencies Section START ==========
    private final RestApiDataQualityTriggersAppService m_appService;
    // ========== REST API Dependencies Section END ==========

    @Autowired
    public RestApiDataQualityTriggersController(final RestApiDataQualityTriggersAppService appService)
    {
        // Constructor injection into a final field means the service is set once and shared by all
        // requests this controller handles.
        m_appService = appService;

    }

    // Spring calls this once, after construction and injection, so the message marks a controller
    // that is wired and ready.
    @PostConstruct
    public void setUp()
    {
        m_logger.info("Data Quality Triggers REST API controller started successfully.");
    }

    /**
     * Get the details of a data quality trigger
     *
     * Get details of a data quality trigger for the content object specified by the ID provided.
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{dataQualityTriggerLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getDataQualityTrigger")
    public IRestApiResponse getDataQualityTrigger(@RestApiVersionParam final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser, @PathVariable("dataQualityTriggerLuid") final String triggerLuid)
    {
        // The service looks the trigger up with the caller's identity, and the version wrapper
        // lets one response model be rendered in the format of the requested API version.
        TsResponse tsResponse = m_appService.getDataQualityTrigger(authUser, triggerLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
    }

    /**
     * Get the details of all data quality trigger on a content object.
     *
     * Get details of data quality triggers for the content object specified by the content type and ID.
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{contentType}/{contentLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getDataQualityTriggers")
    public IRestApiResponse getDataQualityTriggers(@RestApiVersionParam final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser, @PathVariable final String contentType, @PathVariable final String contentLuid)
    {
        // A two-segment path, content type then content identifier, separates this lookup from the
        // single-trigger GET, which takes one segment.
        TsResponse tsResponse = m_appService.getDataQualityTriggers(authUser, contentType, contentLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
    }

    /**
     * Create or update data quality triggers on the content objects selected by the filter.
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{contentType}/contentIds", method = RequestMethod.POST)
    @Instrumented("api.rest.createOrUpdateDataQualityTriggers")
    public IRestApiResponse createOrUpdateDataQualityTriggers(@RestApiVersionParam final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser, @PathVariable final String contentType,
            @RestApiFilterQueryParam(type = RestApiResourceType.DataQualityTrigger) final RestApiFilterQuery filterQuery,
            @RequestBody final TsRequest tsRequest)
    {
        // Only the trigger element of the request body is passed on, so one trigger definition is
        // applied to every content object of this type that the filter selects, as the method's
        // doc describes.
        TsResponse tsResponse =
                m_appService.addOrUpdateDataQualityTriggers(authUser, contentType, filterQuery, tsRequest.getDataQualityTrigger());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
    }

    /**
     * Update a data quality trigger.
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{dataQualityTriggerLuid}", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateDataQualityTrigger")
    public IRestApiResponse updateDataQualityTrigger(@RestApiVersionParam final RestApiVersion apiVersion,
            final IAuthenticatedUser authUser, @PathVariable("dataQualityTriggerLuid") final String triggerLuid,
            @RequestBody final TsRequest tsRequest)
    {
        // PUT uses the same one-segment path as the single GET and DELETE, so the HTTP method
        // alone decides which handler runs; the body's trigger element carries the new values.
        TsResponse tsResponse = m_appService.updateDataQualityTrigger(authUser, triggerLuid, tsRequest.getDataQualityTrigger());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
    }

    /**
     * Delete a data quality trigger.
     *
     * Deletes a data quality trigger.
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/{dataQualityTriggerLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataQualityTrigger")
    public void deleteDataQualityTrigger(@RestApiVersionParam final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
            @PathVariable("dataQualityTriggerLuid") final String triggerLuid)
    {
        // Nothing is returned, so the client gets an empty body with the 204 status declared on
        // this handler.
        m_appService.deleteDataQualityTrigger(authUser, triggerLuid);
    }

    /**
     * Delete data quality triggers from the content objects selected by the filter.
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/{contentType}/contentIds", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataQualityTriggers")
    public void deleteDataQualityTriggers(@RestApiVersionParam final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
            @PathVariable final String contentType,
            @RestApiFilterQueryParam(type = RestApiResourceType.DataQualityTrigger) final RestApiFilterQuery filterQuery)
    {
        // Like the bulk create, the filter query chooses which content objects of this type lose
        // their triggers, and the empty reply again carries status 204.
        m_appService.deleteDataQualityTriggers(authUser, contentType, filterQuery);
    }
}
