/*
 * Handles a POST that asks to publish one or more named bundles into a site. It checks the site's
 * feature flags and the bundle names, then builds a parameter object and hands it to the bundle
 * publishing service, which returns a job model. That job is looked up again by id to build the
 * response body. When a job is present, the reply becomes 202 Accepted with a Location header
 * pointing at the site's job resource. Domain errors raised while building or starting the job are
 * rethrown as bad-request REST errors, while validation errors are thrown earlier, before anything
 * is built.
 */
package com.elverel.api.rest.publishing;

import com.google.common.base.Strings;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiJobType;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.shared.Throttled;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.bundles.PublishBundlesParams;
import com.elverel.domain.publishing.bundles.interfaces.IPublishBundlesService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller hosting the REST API methods for publishing bundles.
 */
@ApiRegistry(teamAlias = "exporting")
@RestController
@RequestMapping(value = {"/{apiVersion}"}, produces = { MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8" })
public class RestApiPublishingBundlesController {
    // Starts the bundle publish and returns the job model; only the job id is read from that
    // model.
    private final IPublishBundlesService m_publishBundlesService;
    // Queried per site in validateParams: one flag gates the whole endpoint, and a second flag
    // widens the set of allowed bundle names.
    private final IFeatureActivationService m_featureActivationService;
    // Used only to read the started job back by id so that its details can go into the response.
    private final IAsyncJobService m_asyncJobService;
    // Supplies the unauthorized message in the language chosen by the request.
    private final ILocalizedStrings m_localizedStrings;
    // Derives the server URL that becomes the XML base of the publish parameters.
    private final IRemoteIP m_remoteIP;

    // Query and path parameter names bound by the publishBundles annotations; they must match the
    // names clients put in the URL.
    private static final String BUNDLE_IDS_PARAMETER = "bundleIds";
    private static final String SITE_LUID_PARAMETER = "siteLuid";
    private static final String OAUTH_CREDENTIAL_ID_PARAMETER = "oauthId";
    private static final String PARENT_CONTAINER_ID_PARAMETER = "parentContainerId";

    // Allowed bundle identifiers. The second list is a superset of the first and applies only when
    // the SalesforceBundlesWave2Enabled flag is active for the site.
    private static final String[] DEFAULT_BUNDLE_NAMES = {"salesCloud", "serviceCloud"};
    private static final String[] WAVE2_BUNDLE_NAMES = {"salesCloud", "serviceCloud", "nonprofitCloud", "salesforceAdminInsights"};
    // Sets are built once for membership tests. Matching uses String equality, so it is exact and
    // case-sensitive: "SalesCloud" is rejected.
    private static final Set<String> DEFAULT_BUNDLES = new HashSet<>(Arrays.asList(DEFAULT_BUNDLE_NAMES));
    private static final Set<String> WAVE2_BUNDLES = new HashSet<>(Arrays.asList(WAVE2_BUNDLE_NAMES));

    /**
     * Create a new RestApiPublishingBundlesController.
     * @param publishBundlesService The service for publishing bundles.
     * @param featureActivationService feature activation service
     * @param asyncJobService async job service
     * @param localizedStrings Resource bundle for applying translations to server status messages based on the locale of the REST API request.
     * @param remoteIP remote IP service
     */
    @Autowired
    @SuppressWarnings("checkstyle:RedundantModifier")
    public RestApiPublishingBundlesController(IPublishBundlesService publishBundlesService,
                                              IFeatureActivationService featureActivationService,
                                              IAsyncJobService asyncJobService,
                                              ILocalizedStrings localizedStrings,
                                              IRemoteIP remoteIP) {
        // Spring injects all five dependencies through this constructor, and they are never
        // reassigned.
        m_publishBundlesService = publishBundlesService;
        m_featureActivationService = featureActivationService;
        m_asyncJobService = asyncJobService;
        m_localizedStrings = localizedStrings;
        m_remoteIP = remoteIP;
    }

    /**
     * Starts publishing the bundles asynchronously using the provided OAuth Id.
     *
     * @param request The http request.
     * @param response the http response.
     * @return A 202 Accepted Response that holds a Job token.
     * @throws Exception An exception occurred while processing the request.
     */
    @ApiRegistry(teamAlias = "exporting")
    @Instrumented("api.rest.publishBundles")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_12)
    @RequestMapping(value = {"sites/{siteLuid}/publishBundles"}, method = RequestMethod.POST)
    @Throttled("api.rest.publish")
    @WithRestApiAuthenticatedUser
    public IRestApiResponse publishBundles(@RestApiVersionParam final RestApiVersion apiVersion,
                                           @LanguageCodeParam final LanguageCode languageCode,
                                           final IAuthenticatedUser authUser,
                                           @RequestParam(BUNDLE_IDS_PARAMETER) final List<String> bundleIds,
                                           @RequestParam(OAUTH_CREDENTIAL_ID_PARAMETER) final Integer oauthCredentialId,
                                           @RequestParam(value = PARENT_CONTAINER_ID_PARAMETER, required = false) final String parentContainerId,
                                           @RequestBody final TsRequest tsRequest, final HttpServletRequest request,
                                           final HttpServletResponse response, @PathVariable(SITE_LUID_PARAMETER) final String siteLuid) throws Exception {

        // Validation runs outside the try block, so its Forbidden and BadRequest errors reach the
        // caller unwrapped, and nothing is built or started for a rejected request.
        validateParams(languageCode, authUser, bundleIds, siteLuid);

        try {
            // A null request id or User-Agent is turned into an empty string, and the remote host
            // and client type identify the caller. tsRequest.getProject() is dereferenced three
            // times, so a body with no project element raises NullPointerException here; that type
            // is not among those caught below.
            final PublishBundlesParams builder = PublishBundlesParams.Builder.newBuilder(Strings.nullToEmpty(getRequestId(request)),
                    request.getRemoteHost(), PublishingClientType.BUNDLES, Strings.nullToEmpty(request.getHeader("User-Agent")))
                    .withBundleIds(bundleIds)
                    .withOAuthId(Optional.of(oauthCredentialId))
                    .withProjectName(tsRequest.getProject().getName())
                    .withProjectDescription(tsRequest.getProject().getDescription())
                    .withLanguageCode(languageCode)
                    .withXmlBase(m_remoteIP.createRemoteIPChain(request).getServerUrl())
                    .withParentContainerId(parentContainerId)
                    .withProjectPermissionScope(tsRequest.getProject().getContentPermissions())
                    .build();
            // The returned model's job id is the only thing the response step reads from it.
            final PublishingJobModel result = m_publishBundlesService.publishBundlesAsync(authUser, builder);
            return getRestApiResponse(apiVersion, authUser, response, siteLuid, result);
        } catch (PublishingException | AlreadyExistsException | InvalidParameterException | NotFoundException ex) {
            // These four domain exceptions are mapped to INVALID_PARAMETER, keeping the original
            // message and cause; any other exception propagates unchanged.
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PARAMETER, ex.getMessage(), ex);
        }
    }

    // The site-level feature gate is checked before the names, so on a site without the feature
    // even valid bundle ids get Forbidden rather than BadRequest.
    private void validateParams(final LanguageCode languageCode, final IAuthenticatedUser authUser, final List<String> bundleIds, final String siteLuid) {

        if (!m_featureActivationService.isFeatureActive("PublishingSalesforceBundles", siteLuid)) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    m_localizedStrings.get("errors.publishing.unauthorized", languageCode), null, authUser.getName(), "Bundles");
        }

        // Example: with the second flag off, bundleIds [salesCloud, nonprofitCloud] fails on
        // nonprofitCloud; with the flag on, both ids pass.
        Set<String> validBundleNames = m_featureActivationService.isFeatureActive("SalesforceBundlesWave2Enabled", siteLuid) ? WAVE2_BUNDLES : DEFAULT_BUNDLES;
        // The first unknown id ends the check with an error naming that id. An empty list loops
        // zero times and passes.
        for (String bundleId : bundleIds) {
            if (!validBundleNames.contains(bundleId)) {
                throw new BadRequestRestException(String.format("Invalid bundleId: '%s'", bundleId), RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.general");
            }
        }
    }

    /**
     * Get a RestApiResponse based on the result from the publishBundlesService
     *
     * Sets the response header and the TsResponse we are going to return
     *
     * @param apiVersion the REST API version the request was sent from
     * @param authUser the authenticated user making the request
     * @param response the http response
     * @param siteLuid The Site Id
     * @param result the result from the publishBundlesService
     * @return the IRestApiResponse
     */
    private IRestApiResponse getRestApiResponse(RestApiVersion apiVersion, IAuthenticatedUser authUser, final HttpServletResponse response, final String siteLuid, final PublishingJobModel result) {
        // The job is fetched back from the async job service rather than built from the publish
        // result. The factory labels it with the publish-bundles job type name.
        TsResponse tsResponse = ViewModelObjectFactory.createAsynchronousJobResponse(m_asyncJobService.findById(authUser, result.getJobId()),
                RestApiJobType.PUBLISH_BUNDLES.getName());
        // Without a job, the status and Location header are left untouched and only the body is
        // returned.
        if (tsResponse.getJob() != null) {
            // For site s1 and job j9, the header reads /api/{version name}/sites/s1/jobs/j9, using
            // the same version the request came in on.
            String location = String.format("/api/%s/sites/%s/jobs/%s", apiVersion.getName(), siteLuid, tsResponse.getJob().getId());
            // 202 tells the client the work was accepted but not finished; the client can follow
            // Location to look up the job.
            HttpStatus status = HttpStatus.ACCEPTED;
            // put the job location in the header
            response.setHeader(HttpHeaders.LOCATION, location);
            // put the status code in the header as well
            response.setStatus(status.value());
        }
        // The body is wrapped with the request's API version whether or not a job was found.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, tsResponse);
    }

    // Prefers the request id from the logging diagnostic context and falls back to the
    // X-Request-Id header when that is null or empty. The result can still be null, which the
    // caller turns into an empty string.
    private String getRequestId(HttpServletRequest request) {
        String requestId = MDC.get("requestId");
        if (Strings.isNullOrEmpty(requestId)) {
            requestId = request.getHeader("X-Request-Id");
        }
        return requestId;
    }

    private String getRequestOrigin(HttpServletRequest request) {
        final String protocol = request.getScheme();
        final String host = request.getServerName();
        final int port = request.getServerPort();
        return String.format("%s://%s:%d", protocol, host, port);
    }
}
