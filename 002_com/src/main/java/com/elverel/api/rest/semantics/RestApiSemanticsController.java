/*
 * Serves REST endpoints under /{apiVersion}/sites/{siteLuid} for reading, matching, counting,
 * inserting, updating and deleting field and value concepts of an ontology. Each handler takes the
 * authenticated user, the path variables, the query parameters and selected parts of the request
 * body, and passes them unchanged to the injected IRestApiSemanticsAppService. Each handler except
 * delete returns the service's TsResponse through RestApiUtils.wrapResponseWithVersion with the
 * requested API version. The controller keeps no per-request state, so handlers need no call
 * order. No handler takes siteLuid as a parameter even though the class-level mapping matches it.
 */
package com.elverel.api.rest.semantics;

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

import java.net.URLDecoder;

import javax.annotation.PostConstruct;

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
 * Every handler carries the same RestApiMethod, ApiRegistry, ResponseStatus and Instrumented
 * pattern, and all are valid from V3_3 onward, so a new endpoint should repeat these annotations
 * to be registered and instrumented the same way.
 */
@ApiRegistry(teamAlias = "nlp-sm")
@RestController
@RequestMapping(value = {"/{apiVersion}/sites/{siteLuid}"},
        produces={MediaType.APPLICATION_XML_VALUE+";charset=utf-8", MediaType.APPLICATION_JSON_VALUE+";charset=utf-8"})
public class RestApiSemanticsController {

    // The logger is only used by setUp; no handler logs.
    private final Logger m_logger = LoggerFactory.getLogger(RestApiSemanticsController.class);
    // The service is assigned once in the constructor and never replaced, so all requests share
    // the one injected instance.
    private final IRestApiSemanticsAppService m_appService;

    // Spring injects the service through this constructor; the body only stores the reference,
    // although the signature declares Exception.
    @Autowired
    public RestApiSemanticsController(IRestApiSemanticsAppService appService) throws Exception {
        m_appService = appService;
    }

    // Runs once after injection, before the controller serves requests, and only writes a log
    // line.
    @PostConstruct
    public void setUp() throws InterruptedException {
        m_logger.info("REST API: Semantics Controller initialized");
    }

    // List all the relevant field concepts in the ontology
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ApiRegistry(teamAlias = "nlp-sm",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "Deprecated, Behind disabled FF",
            supports = "DeprecatedDataRoles")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = {"/ontologies/{ontologyID}/fieldconcepts"}, method = RequestMethod.GET)
    @Instrumented("api.rest.listFieldConcepts")
    public IRestApiResponse listFieldConcepts(@RestApiVersionParam RestApiVersion apiVersion,
                                              IAuthenticatedUser authUser,
                                              @PathVariable String ontologyID,
                                              @RequestParam(required=false, defaultValue="0") int pageSize,
                                              @RequestParam(required=false, defaultValue="") String pageToken,
                                              @RestApiFilterQueryParam(type = RestApiResourceType.Semantics) RestApiFilterQuery filterQuery) throws Exception {
        // When the client omits paging, pageSize arrives as 0 and pageToken as the empty string,
        // and both are forwarded as they are. Whether 0 means a default page size or something
        // else is up to the service. filterQuery is supplied through the RestApiFilterQueryParam
        // annotation with resource type Semantics.
        final TsResponse result = m_appService.listFieldConcepts(authUser, ontologyID, filterQuery, pageSize, pageToken);
        // The requested apiVersion is passed along with the result so the returned response is
        // tied to the version in the URL.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Delete a field concept from the ontology
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ApiRegistry(teamAlias = "nlp-sm",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "Deprecated, Behind disabled FF",
            supports = "DeprecatedDataRoles")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = {"/ontologies/{ontologyID}/fieldconcepts/{fieldConceptKey}"},
            method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteFieldConcept")
    public void deleteFieldConcept(@RestApiVersionParam RestApiVersion apiVersion,
                                   IAuthenticatedUser authUser,
                                   @PathVariable String ontologyID,
                                   @PathVariable String fieldConceptKey) throws Exception {
        // The key is run through URLDecoder before it reaches the service. For example "a+b"
        // becomes "a b" and "x%20y" becomes "x y". A malformed escape such as "%zz" makes decode
        // throw IllegalArgumentException, which leaves this method uncaught. UTF-8 is always
        // available, so the declared encoding exception does not occur here.
        fieldConceptKey = URLDecoder.decode(fieldConceptKey, "UTF-8");
        // The result is discarded; with the NO_CONTENT status the client receives an empty 204
        // response, and a failure surfaces only as an exception from the service.
        m_appService.deleteFieldConcept(authUser, ontologyID, fieldConceptKey);
    }

    // Match a field against the field concepts
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ApiRegistry(teamAlias = "nlp-sm",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "Deprecated, Behind disabled FF",
            supports = "DeprecatedDataRoles")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = {"/ontologies:match-field"}, method = RequestMethod.POST)
    @Instrumented("api.rest.matchField")
    public IRestApiResponse matchField(@RestApiVersionParam RestApiVersion apiVersion,
                                       IAuthenticatedUser authUser,
                                       @RequestParam(required=false, defaultValue="false") boolean includeFieldConcepts,
                                       @RequestParam(required=false, defaultValue="false") boolean includeValueMatches,
                                       @RestApiFilterQueryParam(type = RestApiResourceType.Semantics) RestApiFilterQuery filterQuery,
                                       @RequestBody TsRequest tsRequest) throws Exception {
        // Only getField() is read from the request body; any other content of the TsRequest is
        // ignored. Both include flags default to false when the query omits them, and filterQuery
        // narrows the match through the same Semantics filter used by the list endpoints.
        final TsResponse result = m_appService.matchField(authUser, includeFieldConcepts, includeValueMatches, filterQuery, tsRequest.getField());
        // Wrapped with the requested version like the other read endpoints.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Match a list of values to a given field in the semantic model
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ApiRegistry(teamAlias = "nlp-sm",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "Deprecated, Behind disabled FF",
            supports = "DeprecatedDataRoles")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = {"/ontologies/{ontologyID}/fieldconcepts/{fieldConceptKey}:match-values"}, method = RequestMethod.POST)
    @Instrumented("api.rest.matchValues")
    public IRestApiResponse matchValues(@RestApiVersionParam RestApiVersion apiVersion,
                                        IAuthenticatedUser authUser,
                                        @PathVariable String ontologyID,
                                        @PathVariable String fieldConceptKey,
                                        @RequestParam(required=false, defaultValue="false") boolean includeValueMatches,
                                        @RequestParam(required=false, defaultValue="false") boolean includeValueConcepts,
                                        @RequestBody TsRequest tsRequest) throws Exception {
        // Only getDistinctValues() is read from the body. The fieldConceptKey path variable is
        // forwarded as Spring bound it, without the extra URLDecoder step that deleteFieldConcept
        // applies. Both include flags default to false.
        final TsResponse result = m_appService.matchValues(authUser, ontologyID, fieldConceptKey, includeValueMatches, includeValueConcepts, tsRequest.getDistinctValues());
        // The wrapped response carries whatever match data the service put in the TsResponse.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Count the number of value concepts
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ApiRegistry(teamAlias = "nlp-sm",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "Deprecated, Behind disabled FF",
            supports = "DeprecatedDataRoles")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = {"/ontologies/{ontologyID}/valueconcepts:count"}, method = RequestMethod.GET)
    @Instrumented("api.rest.countValueConcepts")
    public IRestApiResponse countValueConcepts(@RestApiVersionParam RestApiVersion apiVersion,
                                               IAuthenticatedUser authUser,
                                               @PathVariable String ontologyID,
                                               @RestApiFilterQueryParam(type = RestApiResourceType.Semantics) RestApiFilterQuery filterQuery) throws Exception {
        // No paging parameters are taken here; the count depends only on the ontology and the
        // optional filter.
        final TsResponse result = m_appService.countValueConcepts(authUser, ontologyID, filterQuery);
        // Returned with the version wrapper and the OK status.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // List the value concepts in the ontology
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ApiRegistry(teamAlias = "nlp-sm",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "Deprecated, Behind disabled FF",
            supports = "DeprecatedDataRoles")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = {"/ontologies/{ontologyID}/valueconcepts"}, method = RequestMethod.GET)
    @Instrumented("api.rest.listValueConcepts")
    public IRestApiResponse listValueConcepts(@RestApiVersionParam RestApiVersion apiVersion,
                                              IAuthenticatedUser authUser,
                                              @PathVariable String ontologyID,
                                              @RequestParam(required=false, defaultValue="0") int pageSize,
                                              @RequestParam(required=false, defaultValue="") String pageToken,
                                              @RestApiFilterQueryParam(type = RestApiResourceType.Semantics) RestApiFilterQuery filterQuery) throws Exception {
        // The paging defaults are the same as for listFieldConcepts: pageSize 0 and pageToken ""
        // are forwarded unchanged when absent. A client pages by sending back whatever token the
        // service places in the TsResponse.
        final TsResponse result = m_appService.listValueConcepts(authUser, ontologyID, filterQuery, pageSize, pageToken);
        // Wrapped with the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Insert a field concept in the ontology
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ApiRegistry(teamAlias = "nlp-sm",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "Deprecated, Behind disabled FF",
            supports = "DeprecatedDataRoles")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = {"/ontologies/{ontologyID}/fieldconcepts"}, method = RequestMethod.POST)
    @Instrumented("api.rest.insertFieldConcept")
    public IRestApiResponse insertFieldConcept(@RestApiVersionParam RestApiVersion apiVersion,
                                               IAuthenticatedUser authUser,
                                               @PathVariable String ontologyID,
                                               @RequestBody TsRequest tsRequest) throws Exception {
        // Only getFieldConcept() is read from the body. The annotation makes the endpoint answer
        // 200 OK rather than 201, with the service's TsResponse as the body.
        final TsResponse result = m_appService.insertFieldConcept(authUser, ontologyID, tsRequest.getFieldConcept());
        // Wrapped with the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Update a field concept in the ontology
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ApiRegistry(teamAlias = "nlp-sm",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            notes = "Deprecated, Behind disabled FF",
            supports = "DeprecatedDataRoles")
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = {"/ontologies/{ontologyID}/fieldconcepts/{fieldConceptKey}"},
            method = RequestMethod.PUT)
    @Instrumented("api.rest.updateFieldConcept")
    public IRestApiResponse updateFieldConcept(@RestApiVersionParam RestApiVersion apiVersion,
                                               IAuthenticatedUser authUser,
                                               @PathVariable String ontologyID,
                                               @PathVariable String fieldConceptKey,
                                               @RequestBody TsRequest tsRequest) throws Exception {
        // The key comes from the path and the new concept from the body, and the two are passed
        // separately, so the service receives both even if they disagree. As in matchValues, the
        // key is forwarded without the URLDecoder step used in deleteFieldConcept.
        final TsResponse result = m_appService.updateFieldConcept(authUser, ontologyID, fieldConceptKey, tsRequest.getFieldConcept());
        // Returns the service's TsResponse wrapped for the requested version, with status 200.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }
}
