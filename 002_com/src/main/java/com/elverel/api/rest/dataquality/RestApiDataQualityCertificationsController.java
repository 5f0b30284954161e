/*
 * Serves REST endpoints under a site for reading, creating, updating and deleting data quality
 * indicators, each tied to the quality-certification category. Every handler hands the
 * authenticated user, the path identifiers or request body, and that category to the shared app
 * service. The read, create and update handlers wrap the returned TsResponse with the requested
 * API version, and the two delete handlers return no body. Every handler declares V3_13 as its
 * first valid version.
 */
package com.elverel.api.rest.dataquality;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.dataquality.IDataQualityIndicator;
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
 * The mapping puts the API version and site identifier in the path of every endpoint, and
 * responses can be produced as XML or JSON in UTF-8.
 */
@ApiRegistry(teamAlias = "datacatalogteam")
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}/dataQualityCertifications", produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiDataQualityCertificationsController {
    private final Logger m_logger = LoggerFactory.getLogger(RestApiDataQualityCertificationsController.class);

    // Passed on every service call below, so each endpoint here works only with the
    // quality-certification category and never takes a category from the caller.
    private static final IDataQualityIndicator.IndicatorCategory CATEGORY = IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION;

    private final RestApiDataQualityAppService m_restApiDataQualityAppService;

    @Autowired
    public RestApiDataQualityCertificationsController(final RestApiDataQualityAppService restApiDataQualityAppService) {
        this.m_restApiDataQualityAppService = restApiDataQualityAppService;
    }

    // Spring runs this once, after construction and injection of the app service; it only logs
    // that the controller is ready.
    @PostConstruct
    public void setUp() {
        m_logger.info("Data Quality Certifications REST API controller started successfully.");
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{dataQualityCertificationLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getDataQualityCertification")
    public IRestApiResponse getDataQualityCertification(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @PathVariable final String dataQualityCertificationLuid) {
        // Looks up one indicator by its identifier. The trailing false is passed the same way by
        // the read, create and update handlers.
        TsResponse result = m_restApiDataQualityAppService.getDataQualityIndicator(authUser, dataQualityCertificationLuid, CATEGORY, false);

        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{contentType}/{contentLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getDataQualityCertifications")
    public IRestApiResponse getDataQualityCertifications(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @PathVariable final String contentType,
        @PathVariable final String contentLuid) {
        TsResponse result = m_restApiDataQualityAppService.getDataQualityIndicators(authUser, contentType, contentLuid, CATEGORY, false);

        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(value = "", method = RequestMethod.POST)
    @Instrumented("api.rest.createOrUpdateDataQualityCertifications")
    public IRestApiResponse createOrUpdateDataQualityCertifications(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @RequestBody final TsRequest tsRequest) {
        // Both the indicator and the content list come from the same body. Because @RequestBody is
        // required by default, Spring rejects a request with no body before this line runs.
        TsResponse result = m_restApiDataQualityAppService.createOrUpdateDataQualityIndicators(
            authUser, tsRequest.getDataQualityIndicator(), tsRequest.getContentList(), CATEGORY, false);

        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/{dataQualityCertificationLuid}", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateDataQualityCertification")
    public IRestApiResponse updateDataQualityCertification(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @PathVariable String dataQualityCertificationLuid,
        @RequestBody final TsRequest tsRequest) {
        // The identifier comes from the path while the new indicator values come from the body.
        // Both are passed to the service together with the fixed category.
        TsResponse result = m_restApiDataQualityAppService.updateDataQualityIndicator(
            authUser, dataQualityCertificationLuid, tsRequest.getDataQualityIndicator(), CATEGORY, false);

        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/{dataQualityCertificationLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataQualityCertification")
    public void deleteDataQualityCertification(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @PathVariable final String dataQualityCertificationLuid) {
        // Nothing is returned, so the 204 status declared above is sent without a body.
        m_restApiDataQualityAppService.deleteDataQualityIndicator(authUser, dataQualityCertificationLuid, CATEGORY);
    }

    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataQualityCertifications")
    public void deleteDataQualityCertifications(
        @RestApiVersionParam final RestApiVersion apiVersion,
        final IAuthenticatedUser authUser,
        @RequestBody final TsRequest tsRequest) {
        m_restApiDataQualityAppService.batchDeleteDataQualityIndicators(authUser, tsRequest.getContentList(), CATEGORY);
    }
}
