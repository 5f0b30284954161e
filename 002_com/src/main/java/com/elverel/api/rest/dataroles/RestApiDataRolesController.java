/*
 * Exposes data role and value concept operations under /{apiVersion}/sites/{siteLuid} as Spring
 * REST endpoints, each answering in XML or JSON with UTF-8. Every handler follows the same path:
 * Spring binds the version, authenticated user, path variables, query parameters and request body,
 * and the handler passes the relevant pieces to the single injected IRestApiDataRoleAppService.
 * Except for delete, each handler then wraps the returned TsResponse with
 * RestApiUtils.wrapResponseWithVersion, so the output follows the requested API version. The
 * controller holds no state beyond the service reference and logger, and every endpoint is marked
 * valid from API version 3.4 onward.
 */
package com.elverel.api.rest.dataroles;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.modules.apiregistry.ApiRegistry.CriticalityProfile;
import com.vallalor.modules.apiregistry.ApiRegistry.LatencyProfile;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFieldsParam;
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

import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API controller for all operations regarding data roles
 */
@ApiRegistry(teamAlias = "nlp-sm")
@RestController
@RequestMapping(
    value = "/{apiVersion}/sites/{siteLuid}",
    produces = {
        MediaType.APPLICATION_XML_VALUE + ";charset=utf-8",
        MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8"
    }
)
public class RestApiDataRolesController {

    // Logger bound to this controller class; it is only used by setUp to record that the bean
    // finished initialization.
    private final Logger m_logger = LoggerFactory.getLogger(RestApiDataRolesController.class);

    // Constructor injection fills the final service field, so every handler can rely on it being
    // set once Spring has built the bean; the argument is not checked for null here.
    @Autowired
    public RestApiDataRolesController(IRestApiDataRoleAppService appService) throws Exception
    {
        m_appService = appService;
    }

    // Runs once after construction and injection complete, only to log a startup message; it does
    // no other set-up.
    @PostConstruct
    public void setUp() throws InterruptedException {
        m_logger.info("REST API: Semantics Controller initialized");
    }

    /**
     * insertDataRole
     *
     * Add a data role.
     */
    @ApiRegistry(
        teamAlias = "nlp-sm",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "nlp service", "solr" },
        supports = { "DataRoles" }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/dataRoles", method = RequestMethod.POST)
    @Instrumented("api.rest.createOrUpdateDataRole")
    public IRestApiResponse insertDataRole(
        @RestApiVersionParam
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @RequestBody
        TsRequest tsRequest,
        HttpServletRequest request) throws Exception
    {
        // The request body carries the data role payload. An empty string is passed as the key
        // where updateDataRole passes its path key, so both endpoints share the service's
        // createOrUpdateDataRole, and the service alone decides what the key means for create
        // versus update.
        TsResponse result = m_appService.createOrUpdateDataRole(authUser, "", tsRequest.getDataRole(), apiVersion);
        // Wrapping with the requested version lets the same TsResponse be serialized according to
        // the client's API version; every handler that returns a body follows this pattern.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * updateDataRole
     *
     * Update a data role.
     */
    @ApiRegistry(
        teamAlias = "nlp-sm",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "nlp service", "solr" },
        supports = { "DataRoles" }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/dataRoles/{fieldConceptKey}", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateDataRole")
    public IRestApiResponse updateDataRole(
        @RestApiVersionParam
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable
        String fieldConceptKey,
        @RequestBody
        TsRequest tsRequest,
        HttpServletRequest request) throws Exception
    {
        // The key taken from the URL segment after /dataRoles/ names the role to change, and the
        // body's data role supplies the new content; the service call is the one insertDataRole
        // uses, differing only in this key.
        TsResponse result = m_appService.createOrUpdateDataRole(authUser, fieldConceptKey, tsRequest.getDataRole(), apiVersion);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * deleteDataRole
     *
     * Delete a data role.
     */
    @ApiRegistry(
        teamAlias = "nlp-sm",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "nlp service", "solr" },
        supports = { "DataRoles" }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/dataRoles/{fieldConceptKey}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataRole")
    public void deleteDataRole(
        IAuthenticatedUser authUser,
        @PathVariable
        String fieldConceptKey) throws Exception
    {
        // The handler returns nothing, so Spring answers 204 No Content, as set by the
        // ResponseStatus annotation, when the service returns normally; any exception from the
        // service propagates out of the handler instead.
        m_appService.deleteDataRole(authUser, fieldConceptKey);
    }

    /**
     * listDataRoles
     *
     * List all data roles based on the filter query provided.
     */
    @ApiRegistry(
        teamAlias = "nlp-sm",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "nlp service", "solr" },
        supports = { "DataRoles" }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/dataRoles", method = RequestMethod.GET)
    @Instrumented("api.rest.listDataRoles")
    public IRestApiResponse listDataRoles(
        @RestApiVersionParam
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @RequestParam(required = false, defaultValue = "0")
        int pageSize,
        @RequestParam(required = false, defaultValue = "")
        String pageToken,
        @RestApiFilterQueryParam(type = RestApiResourceType.Semantics)
        RestApiFilterQuery filterQuery,
        @RestApiFieldsParam(type = RestApiResourceType.Semantics)
        RestApiFieldsList fieldsList,
        HttpServletRequest request) throws Exception
    {
        // Paging and filtering pass straight through: pageSize defaults to 0 and pageToken to an
        // empty string when omitted. This controller does not validate either value, so the
        // service decides how those defaults are read. The filter and field selections arrive
        // already parsed by the custom parameter annotations for the Semantics resource type.
        TsResponse result = m_appService.listDataRoles(authUser, filterQuery, pageSize, pageToken, fieldsList, apiVersion);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * matchValues
     *
     * Match distinct values against a data role.
     */
    @ApiRegistry(
        teamAlias = "nlp-sm",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.VERY_SLOW,
        dependencies = { "nlp service" },
        supports = { "DataRoles" }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/dataRoles/{fieldConceptKey}:match-values", method = RequestMethod.POST)
    @Instrumented("api.rest.matchValues")
    public IRestApiResponse matchValues(
        @RestApiVersionParam
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable
        String fieldConceptKey,
        @RequestParam(required = false, defaultValue = "false")
        boolean includeValueMatches,
        @RequestParam(required = false, defaultValue = "false")
        boolean includeValueConcepts,
        @RequestParam(required = false, defaultValue = "false")
        boolean includeSignature,
        @RequestParam(required = false, defaultValue = "MATCHES_ONLY")
        String valueMatchResponseSet,
        @RequestBody
        TsRequest tsRequest) throws Exception
    {
        // The three include flags default to false and the response set defaults to MATCHES_ONLY
        // when the query omits them; the distinct values to match come from the request body.
        // Unlike the data role calls, apiVersion is not passed to the service here and only shapes
        // the wrapping below.
        TsResponse result = m_appService.matchValues(authUser, fieldConceptKey, includeValueMatches, includeValueConcepts,
                                                     includeSignature, valueMatchResponseSet, tsRequest.getDistinctValues());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * countValueConcepts
     *
     * Count the value concepts that match the filter query.
     */
    @ApiRegistry(
        teamAlias = "nlp-sm",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "nlp service" },
        supports = { "DataRoles" }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/valueconcepts:count", method = RequestMethod.GET)
    @Instrumented("api.rest.countValueConcepts")
    public IRestApiResponse countValueConcepts(
        @RestApiVersionParam
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @RestApiFilterQueryParam(type = RestApiResourceType.Semantics)
        RestApiFilterQuery filterQuery) throws Exception
    {
        // Only the user and the parsed filter reach the service, because this count endpoint takes
        // no paging, field or version arguments; the filter is therefore the only request input
        // that changes the count.
        TsResponse result = m_appService.countValueConcepts(authUser, filterQuery);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * listValueConcepts
     *
     * List value concepts.
     */
    @ApiRegistry(
        teamAlias = "nlp-sm",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.SLOW,
        dependencies = { "nlp service" },
        supports = { "DataRoles" }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/valueconcepts", method = RequestMethod.GET)
    @Instrumented("api.rest.listValueConcepts")
    public IRestApiResponse listValueConcepts(
        @RestApiVersionParam
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @RequestParam(required = false, defaultValue = "0")
        int pageSize,
        @RequestParam(required = false, defaultValue = "")
        String pageToken,
        @RequestParam(required = false)
        List<String> fieldsList,
        @RestApiFilterQueryParam(type = RestApiResourceType.Semantics)
        RestApiFilterQuery filterQuery) throws Exception
    {
        // Here fieldsList is bound as a plain optional list of query strings, not through
        // RestApiFieldsParam as in listDataRoles, so it is null when the parameter is absent. The
        // paging defaults match listDataRoles, and apiVersion is not forwarded to the service.
        TsResponse result = m_appService.listValueConcepts(authUser, filterQuery, pageSize, pageToken, fieldsList);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * getFieldConceptIndexingStatus
     *
     * Return the indexing status for a field concept.
     */
    @ApiRegistry(
        teamAlias = "nlp-sm",
        criticalityProfile = CriticalityProfile.DEFAULT,
        latencyProfile = LatencyProfile.FAST,
        dependencies = { "nlp service" },
        supports = { "DataRoles" }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/dataRoles/{fieldConceptKey}:indexingstatus", method = RequestMethod.GET)
    @Instrumented("api.rest.getIndexingStatus")
    public IRestApiResponse getFieldConceptIndexingStatus(
        @RestApiVersionParam
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable
        String fieldConceptKey) throws Exception
    {
       // The field concept key is taken from the path before the :indexingstatus suffix, and it
       // identifies which data role's indexing status the service reports.
       TsResponse result = m_appService.getIndexingStatus(authUser, fieldConceptKey);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }


    // This is the single collaborator for every endpoint; it is final and assigned only in the
    // constructor, so it never changes after the bean is built.
    private final IRestApiDataRoleAppService m_appService;
}
