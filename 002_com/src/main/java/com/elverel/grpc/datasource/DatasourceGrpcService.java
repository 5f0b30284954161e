/*
 * Serves the datasource gRPC API over the content services: fetching one datasource by URI,
 * repository URL or LUID, listing published datasources for one site or across sites, listing
 * datasource change events, streaming a datasource's document in pages, listing a workbook's
 * embedded datasources and counting published datasources. Each handler parses path-like URIs such
 * as "sites/{id}/datasources/{id}" into numeric ids or LUIDs, runs the service call through the
 * single-site or cross-site query handler, and converts the domain objects into protobuf messages.
 * Most lookups act as the site's service process user; the LUID lookup acts as the session user
 * from the request's actor context. Failures are turned into gRPC status exceptions by the create*
 * helpers and delivered through onError. The one piece of state shared between calls is the paged
 * stream manager, which keeps a document stream open under a token between successive
 * getDatasourceDocument calls.
 */
package com.elverel.grpc.datasource;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.protobuf.ByteString;
import com.google.protobuf.Timestamp;
import com.vallalor.cms.stream.IPagedStreamManager;
import com.vallalor.cms.stream.paging.ByteBufferPageCreator;
import com.vallalor.cms.stream.paging.PagedStreamManager;
import com.vallalor.cms.stream.paging.PagedStreamTimeoutManager;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.domain.content.v1.DatasourceEventOuterClass;
import com.vallalor.domain.content.v1.DatasourceEventOuterClass.DatasourceEventFilter;
import com.vallalor.domain.content.v1.DatasourceEventOuterClass.DatasourceEventType;
import com.vallalor.domain.content.v1.DatasourceOuterClass.Datasource;
import com.vallalor.domain.content.v1.DatasourceOuterClass.NlpSettingType;
import com.vallalor.domain.content.v1.DatasourceServiceGrpc;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.GetDatasourceDocumentRequest;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.GetDatasourceDocumentResponse;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.GetDatasourceRequest;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListDatasourceEventsRequest;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListDatasourceEventsResponse;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListDatasourcesRequest;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListDatasourcesRequest.SiteCase;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListDatasourcesResponse;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListEmbeddedDatasourcesRequest;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListEmbeddedDatasourcesResponse;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.TotalPublishedDatasourceCountRequest;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.TotalPublishedDatasourceCountResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.microservices.status.service.StatusException;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceEvent;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.observation.IVizportalQueueService;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;

import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements the grpc datasource service methods.
 */
@Component
@SharedService
public class DatasourceGrpcService extends DatasourceServiceGrpc.DatasourceServiceImplBase {

    /**
     * Turns the service-layer exceptions built by the create* helpers into StatusRuntimeException
     * values that can be thrown or passed to onError; all four helpers go through this one
     * factory.
     */
    private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("monolith_grpc");

    private final IProjectService m_projectService;
    private final IAuthenticationService m_authenticationService;
    private final IAuthorizationService m_authorizationService;
    private final IAppConfig m_appConfig;
    private final IDatasourceService m_datasourceService;
    private final ISiteSettingsService m_siteSettingsService;
    /**
     * Source of datasource change events; listDatasourceEvents pages through it with filter, sort
     * and paging parameters.
     */
    private final IVizportalQueueService m_vizportalQueueService;

    /**
     * Used only by fromPublishedDatasource, to look up the unified data connection id that
     * embedded datasources do not get.
     */
    private final IDataConnectionService m_dataConnectionService;

    /**
     * Used only when a workbook URI holds LUIDs, to resolve the workbook LUID to its numeric id.
     */
    private final IWorkbookService m_workbookService;

    /**
     * Resolves a site LUID to its numeric site id before a site-scoped query can be made.
     */
    private final ISiteService m_siteService;

    /**
     * Runs a lookup scoped to one numeric site id; the ThrowsException variant lets checked domain
     * exceptions such as NotFoundException reach the caller's catch blocks.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    /**
     * Runs a lookup that is not tied to one site; callers pass a message string along with the
     * query.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    // Streams document content page by page, keyed by a token
    private final IPagedStreamManager<ByteBuffer> m_pagedStreamTimeoutManager;

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceGrpcService.class);

    /**
     * Pattern for parsing up datasource URI's
     */
    private static final Pattern URI_PATTERN = Pattern.compile("sites/(\\S+)/datasources/(\\S+)");

    /**
     * Pattern matches only a site URI (sites/123).
     */
    private static final Pattern SITE_URI_PATTERN = Pattern.compile("sites/(\\d+)");

    /**
     * Pattern matches only for REPOSITORY_URL (sites/{sitei_luid}/datasources/{repository_url})
     */
    private static final Pattern REPOSITORY_URL_URI_PATTERN = Pattern.compile("sites/(\\S+)/datasources/([^/]+)");

    /**
     * Pattern for parsing up source workbook URIs
     */
    private static final Pattern WORKBOOK_URI_PATTERN = Pattern.compile("sites/(\\S+)/workbooks/(\\S+)");

    /**
     * Default page size. Used in ListDatasources() and ListDatasourceEvents().
     */
    private static final int DEFAULT_PAGE_SIZE = 200;

    /**
     * Max page size. Used in ListDatasourceEvents().
     */
    private static final int MAX_PAGE_SIZE = 1000;

    /**
     * Used when the "datasourcegrpcservice.pagestreamtimeoutminutes" property is absent.
     */
    private static final int DEFAULT_STREAM_TIMEOUT_MINUTES = 10;

    /**
     * Creates a new instance of Datasource Grpc Service.
     * @param authenticationService Authentication service.
     * @param appConfig App config.
     * @param datasourceService Datasource service.
     * @param singleSiteQueryHandler Single site query handler.
     * @param crossSiteQueryHandler Cross site query handler.
     */
    @Autowired
    public DatasourceGrpcService(IAuthenticationService authenticationService,
                                 IAuthorizationService authorizationService,
                                 IAppConfig appConfig,
                                 IDatasourceService datasourceService,
                                 ISiteSettingsService siteSettingsService,
                                 IVizportalQueueService vizportalQueueService,
                                 IDataConnectionService dataConnectionService,
                                 IWorkbookService workbookService,
                                 ISiteService siteService,
                                 ISingleSiteQueryHandler singleSiteQueryHandler,
                                 ICrossSiteQueryHandler crossSiteQueryHandler,
                                 IProjectService projectService) {
        m_authenticationService = authenticationService;
        m_authorizationService = authorizationService;
        m_appConfig = appConfig;
        m_datasourceService = datasourceService;
        m_siteSettingsService = siteSettingsService;
        m_vizportalQueueService = vizportalQueueService;
        m_dataConnectionService = dataConnectionService;
        m_workbookService = workbookService;
        m_siteService = siteService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_projectService = projectService;

        // Both properties are optional, so a deployment that sets neither still gets a working
        // stream manager built from the defaults below.
        Optional<Integer> streamBufferSize = m_appConfig.getProperty("datasourcegrpcservice.pagestreambuffersize", Integer.class);
        Optional<Integer> streamTimeoutMinutes = m_appConfig.getProperty("datasourcegrpcservice.pagestreamtimeoutminutes", Integer.class);

        // With no configured buffer size the manager is built with its own default page size;
        // otherwise each page holds at most the configured size.
        PagedStreamManager<ByteBuffer> pagedStreamManager = streamBufferSize.map((Integer bufferSize) ->
                 new PagedStreamManager<>(new ByteBufferPageCreator(), bufferSize))
                .orElseGet(() -> new PagedStreamManager<>(new ByteBufferPageCreator()));

        // Wraps the page manager with a timeout taken from config, or 10 minutes when unset; every
        // document stream opened in getDatasourceDocument goes through this wrapper.
        m_pagedStreamTimeoutManager = new PagedStreamTimeoutManager<>(pagedStreamManager, Duration.ofMinutes(streamTimeoutMinutes.orElse(DEFAULT_STREAM_TIMEOUT_MINUTES)));
    }

    /**
     * Get a specific datasource
     *
     * @param request Servers the request to retrieve a datasource.
     * @param responseObserver returns asynchronous response.
     */
    @Override
    @Instrumented("grpc.datasourceService.getDatasource")
    public void getDatasource(GetDatasourceRequest request, StreamObserver<Datasource> responseObserver) {
        try {

            // The oneof case chooses the lookup; an unset id falls to the default branch and is
            // rejected as an invalid argument.
            switch (request.getDatasourceIdCase()) {
                case URI:
                    String uri = request.getUri();
                    IDatasource datasource = getDatasourceByUri(uri);
                    com.vallalor.domain.content.v1.DatasourceOuterClass.Datasource outerDatasource = fromPublishedDatasource(datasource);
                    responseObserver.onNext(outerDatasource);
                    responseObserver.onCompleted();
                    break;
                case REPOSITORY_URL:
                    String repositoryUrl = request.getRepositoryUrl();
                    IDatasource datasourceByReposUrl = getDatasourceByRepositoryUrl(repositoryUrl);
                    com.vallalor.domain.content.v1.DatasourceOuterClass.Datasource outerDatasourceByReposUrl = fromPublishedDatasource(datasourceByReposUrl);
                    responseObserver.onNext(outerDatasourceByReposUrl);
                    responseObserver.onCompleted();
                    break;
                case LUID:
                    // Unlike the URI and repository URL cases, the LUID case acts as the calling
                    // user taken from the request's actor context, so visibility follows that
                    // user's permissions.
                    ProtobufActor actor = ActorV1Context.get(request);
                    String datasourceLuid = request.getLuid();
                    IDatasource datasourceByLuid = getDatasourceByLuid(actor, datasourceLuid);
                    Datasource datasourceLuidOuter = fromPublishedDatasource(datasourceByLuid);
                    responseObserver.onNext(datasourceLuidOuter);
                    responseObserver.onCompleted();
                    break;
                default:
                    throw createInvalidArgumentError("getDatasource",
                            "datasource_id",
                            request.getDatasourceIdCase().toString(),
                            "Invalid datasourceId case");
            }
        } catch (StatusRuntimeException e) {
            // Status exceptions were already shaped by a create* helper, such as not found or
            // invalid argument, so they are forwarded unchanged instead of being wrapped again.
            LOGGER.error("Error in getDatasource", e);
            responseObserver.onError(e);

        } catch (Exception e) {
            // Anything that is not a status exception, for example a failure in the site LUID
            // lookup, is reported to the client as an internal error.
            LOGGER.error("Error getting getDatasource", e);
            responseObserver.onError(createInternalError("getDatasource", e));
        }
    }

    /**
     * Splits a datasource URI into its site and datasource parts and sends it to the numeric-id or
     * LUID lookup; an unmatched URI becomes an invalid argument error.
     */
    private IDatasource getDatasourceByUri(String datasourceUri) throws StatusException {
        Matcher matcher = URI_PATTERN.matcher(datasourceUri);

        // find() is not anchored, so a prefix before "sites/" is tolerated; the URI only has to
        // contain the pattern somewhere.
        if (!matcher.find()) {
            throw createInvalidArgumentError("getDatasourceByUri", "datasource_uri", datasourceUri, "Invalid URI pattern");
        }

        // For "sites/5/datasources/12" group 1 is "5" and group 2 is "12"; for
        // "sites/5/datasources/12/x" group 2 is "12/x", which is not numeric and so goes to the
        // LUID path, where the UUID check rejects it.
        String siteIdOrLuid = matcher.group(1);
        String datasourceIdOrLuid = matcher.group(2);

        // Both parts must be digits for the numeric path; a mix such as a numeric site with a
        // datasource LUID takes the LUID path, where "5" fails UUID parsing and the request is
        // rejected as invalid.
        if (StringUtils.isNumeric(siteIdOrLuid) && StringUtils.isNumeric(datasourceIdOrLuid)) {
            return getDatasourceByIdInternal(siteIdOrLuid, datasourceIdOrLuid, datasourceUri);
        } else {
            return getDatasourceByLuidInternal(siteIdOrLuid, datasourceIdOrLuid, datasourceUri);
        }
    }

    /**
     * isNumeric only checks for digits, so a value such as "99999999999" passes that check but
     * overflows int here; the NumberFormatException is turned into an invalid argument error
     * naming the field and URI.
     */
    private int parseIntegerIdFromString(String stringId, String pattern, String field, String uri) {
        int parsedId;
        try {
            parsedId = Integer.parseInt(stringId);
        } catch (NumberFormatException nfe) {
            // The pattern argument carries the caller's operation name, which becomes the
            // operation recorded on the error.
            throw createInvalidArgumentError(pattern, field, uri, "Unable to parse " + field + " for uri " + uri);
        }
        return parsedId;
    }

    /**
     * Looks up a datasource by numeric site and datasource id as the site's service process user.
     * Parse failures are thrown before the try block, so they reach the client as invalid argument
     * errors rather than internal errors.
     */
    private IDatasource getDatasourceByIdInternal(String siteIdString, String datasourceIdString, String uri) {
        int siteId = parseIntegerIdFromString(siteIdString, "getDatasourceByIdInternal", "datasource_uri", uri);
        int datasourceId = parseIntegerIdFromString(datasourceIdString, "getDatasourceByIdInternal", "datasource_uri", uri);

        // The service process user is bound to this site, so the lookup sees content as that
        // site's system user and not as the gRPC caller.
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        try {
            return m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId,
                    () -> m_datasourceService.getDatasource(user, datasourceId));
        } catch (NotFoundException nfe) {
            // Counts each failed lookup under the getDatasource metric name, whichever path
            // produced the miss.
            Instrumentation.meter("grpc.datasourceService.getDatasource" + ".failedCount");
            throw createNotFoundException("getDatasourceByIdInternal", uri);
        } catch (Exception e) {
            // Any other failure inside the site query, including a runtime exception, becomes an
            // internal error with the original as its cause.
            LOGGER.error("Internal Server Error for getDatasourceByIdInternal", e);
            throw createInternalError("getDatasourceByIdInternal", e);
        }

    }


    /**
     * Checks that every string parses as a UUID and stops at the first one that does not; the
     * error names the field and the whole URI rather than the offending value.
     */
    private void validateUUIDs(Collection<String> strings, String pattern, String field, String uri) {
        try {
            for(String string : strings) {
                UUID.fromString(string);
            }
        } catch (IllegalArgumentException iae) {
            throw createInvalidArgumentError(pattern, field, uri, "Unable to parse " + field + " for uri " + uri);
        }
    }
    /**
     * LUID counterpart of getDatasourceByIdInternal: both LUIDs are validated, the site LUID is
     * resolved to a numeric id, and the datasource is then fetched by LUID inside that site.
     */
    private IDatasource getDatasourceByLuidInternal(String siteLuid, String datasourceLuid, String uri) {
        // A set is used, so if the site and datasource LUIDs are equal the value is checked once;
        // the result is the same either way.
        validateUUIDs(Sets.newHashSet(siteLuid, datasourceLuid), "getDatasourceByLuidInternal", "datasource_uri", uri);

        // This lookup sits outside the try block, so its exceptions pass straight to the caller;
        // in getDatasource they end up as internal errors.
        int siteId = m_siteService.getSiteByLuid(siteLuid).getId();

        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        try {
            return m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId,
                    () -> m_datasourceService.getDatasourceByLuid(user, datasourceLuid));
        } catch (NotFoundException nfe) {
            Instrumentation.meter("grpc.datasourceService.getDatasource" + ".failedCount");
            throw createNotFoundException("getDatasourceByLuidInternal", uri);
        } catch (Exception e) {
            LOGGER.error("Internal Server Error for getDatasourceByUri", e);
            throw createInternalError("getDatasourceByLuidInternal", e);
        }

    }

    /**
     * Finds a datasource by the repository URL segment of
     * "sites/{site}/datasources/{repository_url}", where the site may be a numeric id or a LUID.
     */
    private IDatasource getDatasourceByRepositoryUrl(String repositoryUrlUri) throws StatusException {
        Matcher matcher = REPOSITORY_URL_URI_PATTERN.matcher(repositoryUrlUri);

        if (!matcher.find()) {
            throw createInvalidArgumentError("getDatasourceByRepositoryUrl", "repository_url", repositoryUrlUri, "Invalid repository_url");
        }

        String siteIdOrLuid = matcher.group(1);
        int siteId;
        // A digits-only site segment is parsed directly; parseInt can still fail on overflow,
        // which gives an invalid argument error. Anything else, including "-5", must be a UUID and
        // is resolved through the site service.
        if (StringUtils.isNumeric(siteIdOrLuid)) {
            try {
                siteId = Integer.parseInt(siteIdOrLuid);
            } catch (NumberFormatException nfe) {
                throw createInvalidArgumentError("getDatasourceByRepositoryUrl", "repository_url", repositoryUrlUri, "Unable to parse site_id");
            }
        } else {
            validateUUIDs(Collections.singleton(siteIdOrLuid), "getDatasourceByRepositoryUrl", "repository_url", repositoryUrlUri);
            siteId = m_siteService.getSiteByLuid(siteIdOrLuid).getId();
        }

        // Group 2 stops at the next slash, so for "sites/5/datasources/sales/extra" the repository
        // URL is "sales".
        String repositoryUrl = matcher.group(2);

        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        try {
            return m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId,
                    () -> m_datasourceService.getDatasource(user, repositoryUrl));
        } catch (UserCannotSeeException nfe) {
            // Checked before NotFoundException, so a datasource the user may not see is reported
            // as permission denied rather than not found.
            throw createOperationPermissionDeniedException("getDatasourceByRepositoryUrl", nfe);
        } catch (NotFoundException nfe) {
            Instrumentation.meter("grpc.datasourceService.getDatasource.failedCount");
            // The not-found error carries only the repository URL segment, not the full request
            // URI.
            throw createNotFoundException("getDatasourceByRepositoryUrl", repositoryUrl);
        } catch (Exception e) {
            LOGGER.error("Internal Server Error for getDatasourceByUri", e);
            throw createInternalError("getDatasourceByUri", e);
        }
    }

    /**
     * Looks up a datasource by LUID as the session user behind the request's actor, within that
     * user's own site.
     */
    private IDatasource getDatasourceByLuid(ProtobufActor actor, String datasourceLuid) throws StatusException {
        // A request without an actor context is refused before any lookup, with no cause attached
        // to the error.
        if (actor == null) {
            throw createOperationPermissionDeniedException("getDatasourceByLuid", null);
        }
        try {
            String sessionId = actor.getSessionId();
            // The session id is turned into the acting user; a failure here, such as an unknown
            // session, lands in the catch blocks below like any lookup failure.
            IAuthenticatedUser actingUser = m_authenticationService.resolveSessionId(sessionId, false);
            // The site comes from the resolved user, so the LUID is looked up only in the caller's
            // site.
            return m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(actingUser.getSiteId(),
                    () -> m_datasourceService.getDatasourceByLuid(actingUser, datasourceLuid));
        } catch (UserCannotSeeException | MissingDataException nfe) {
            // Both a visibility refusal and missing data are reported to the client as permission
            // denied.
            throw createOperationPermissionDeniedException("getDatasourceByLuid", nfe);
        } catch (NotFoundException nfe) {
            throw createNotFoundException("getDatasourceByLuid", datasourceLuid);
        } catch (Exception e) {
            LOGGER.error("Internal Server Error for getDatasourceByLuid", e);
            throw createInternalError("getDatasourceByLuid", e);
        }
    }

    /**
     * Lists one page of published datasources, for a site given by URI or id, or across sites when
     * no site is given, using page-number tokens.
     */
    @Override
    @Instrumented("grpc.datasourceService.listDatasources")
    public void listDatasources(ListDatasourcesRequest request,
                                StreamObserver<ListDatasourcesResponse> responseObserver) {
        try {
            SiteCase siteIdCase = request.getSiteCase();

            // A page size of 0, the proto default, means 200; there is no upper limit here, unlike
            // listDatasourceEvents.
            int pageSize = (request.getPageSize() == 0) ? DEFAULT_PAGE_SIZE : request.getPageSize();
            if (pageSize < 0) {
                // Errors are sent with onError and an immediate return because anything thrown
                // inside this try would be caught below and reported as an internal error instead.
                responseObserver.onError(
                        createInvalidArgumentError("listDatasources",
                                "page_size",
                                String.valueOf(request.getPageSize()),
                                "page_size cannot be negative"));
                return;
            }
            int pageToken;

            // An empty token means the first page; otherwise the token is the decimal page number
            // returned as next_page_token by the previous call.
            if (StringUtils.isEmpty(request.getPageToken())) {
                pageToken = 0;
            } else {
                try {
                    pageToken = Integer.parseInt(request.getPageToken());
                } catch (NumberFormatException e) {
                    responseObserver.onError(
                            createInvalidArgumentError("listDatasources",
                                    "page_token",
                                    request.getPageToken(),
                                    "Page token not parsable"));
                    return;
                }
            }

            // The token counts pages, not rows: token 3 with page size 50 starts at row 150.
            int offset = pageToken * pageSize;

            PagingParams paging = new PagingParams(offset, pageSize);

            List<IDatasource> datasources;
            // SITE_URI and SITE_ID both give a single-site query; the default branch, which
            // includes an unset site, queries across all sites.
            switch (siteIdCase) {
                case SITE_URI: {
                    String siteUri = request.getSiteUri();

                    // matches() needs the whole string to be "sites/" followed by digits, so a
                    // site LUID or any trailing path is rejected here.
                    Matcher matcher = SITE_URI_PATTERN.matcher(siteUri);

                    if (!matcher.matches()) {
                        responseObserver.onError(
                                createInvalidArgumentError("listDatasources",
                                        "siteUri",
                                        request.getSiteUri(),
                                        "Invalid site uri format"));
                        return;
                    }

                    int siteId;
                    try {
                        // The regex guarantees digits only, so parsing fails only when the id
                        // overflows int.
                        siteId = Integer.parseInt(matcher.group(1));
                    } catch (NumberFormatException e) {
                        responseObserver.onError(
                                createInvalidArgumentError("listDatasources",
                                        "siteUri",
                                        request.getSiteUri(),
                                        "Site id not parsable"));
                        return;
                    }

                    // The service process user is fetched inside the lambda, so that call also
                    // runs within the site-scoped query.
                    datasources =
                        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
                            () -> m_datasourceService.getPublishedDatasources(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId, paging));
                    break;
                }
                case SITE_ID: {
                    int siteId = request.getSiteId();

                    datasources =
                        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
                            () -> m_datasourceService.getPublishedDatasources(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId, paging));
                    break;
                }
                // The message string goes to the cross-site handler together with the unscoped
                // query.
                default: {
                    String message = "Unknown Site ID case in Datasource gRPC Service";

                    datasources =
                        m_crossSiteQueryHandler.makeCrossSiteQuery(message,
                            () -> m_datasourceService.getPublishedDatasources(m_authorizationService.getAuthenticatedServiceProcessUser(), paging));

                    break;
                }
            }

            String nextPageToken = null;

            // A next token is issued only when the page came back full; when the last page is
            // exactly full, the client's next request returns an empty list with no token.
            if (datasources.size() == pageSize) {
                nextPageToken = String.valueOf(pageToken + 1);
            }

            List<Datasource> datasourcesOuter =
                    datasources.stream()
                            .map(this::fromPublishedDatasource)
                            .collect(Collectors.toList());

            com.vallalor.domain.content.v1.DatasourceServiceOuterClass.ListDatasourcesResponse.Builder builder =
                    ListDatasourcesResponse.newBuilder().addAllDatasources(datasourcesOuter);

            // When the page is short the token stays null and is left out, since protobuf string
            // setters do not accept null.
            if (StringUtils.isNotEmpty(nextPageToken)) {
                builder.setNextPageToken(nextPageToken);
            }

            ListDatasourcesResponse response = builder.build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (Exception e) {
            LOGGER.error("Error getting listDatasources", e);
            responseObserver.onError(createInternalError("listDatasources", e));
        }
    }

    /**
     * Only whole seconds are kept and nanos stay 0, so sub-second precision of the date is
     * dropped; convert() keeps nanos for event times.
     */
    private static Timestamp toProtobufTimestamp(final Date targetDate) {
        return Timestamp.newBuilder()
                .setSeconds(targetDate.toInstant().getEpochSecond())
                .build();
    }

    /**
     * Builds the common message and adds the unified datasource id; if that id is not found the
     * miss is logged and the datasource is still returned without the field.
     */
    private Datasource fromPublishedDatasource(IDatasource publishedDatasource) {
        Datasource.Builder builder = fromIDatasource(publishedDatasource);

        try {
            // The lookup runs in the datasource's own site, keyed by its numeric id.
            final Integer unifiedDataConnectionId = m_singleSiteQueryHandler.makeSingleSiteQuery(
                    publishedDatasource.getSiteId(),
                    () -> m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(publishedDatasource.getId()));

            builder.setUnifiedDatasourceId(Integer.toString(unifiedDataConnectionId));
        } catch (NotFoundException notFoundException) {
            final String errMsg = "Exception " + notFoundException.getMessage() +
                    " retrieving unified data connection ID for datasource ID: " + publishedDatasource.getId();
            LOGGER.error(errMsg, notFoundException);
        }

        return builder.build();
    }

    /**
     * Embedded datasources get the common fields only, with no unified datasource id lookup.
     */
    private Datasource fromEmbeddedDatasource(IDatasource embeddedDatasource) {
        return fromIDatasource(embeddedDatasource).build();
    }

    /**
     * Maps a domain datasource onto a protobuf builder, deriving URIs from numeric ids and filling
     * optional fields only when present. It returns the builder so that fromPublishedDatasource
     * can add fields before building.
     */
    private com.vallalor.domain.content.v1.DatasourceOuterClass.Datasource.Builder fromIDatasource(IDatasource iDatasource) {
        int siteId = iDatasource.getSiteId();

        // For site 7, datasource 42 and owner 9 this gives "sites/7", "sites/7/datasources/42" and
        // "sites/7/users/9".
        String siteUri = "sites/" + siteId;

        String datasourceUri = siteUri + "/datasources/" + iDatasource.getId();

        String ownerUri = siteUri + "/users/" + iDatasource.getOwnerId();

        // The parent project is looked up as the site's service process user, whoever the original
        // caller was.
        IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        IProject parentProject = m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
                () -> m_projectService.getParentProjectForContentItem(actingUser, iDatasource));

        // These setters receive the values unchecked; the nullable fields are handled below
        // because protobuf setters throw NullPointerException on null.
        Datasource.Builder builder = Datasource.newBuilder()
                .setUri(datasourceUri)
                .setLuid(iDatasource.getLuid())
                .setName(iDatasource.getName())
                .setRepositoryUrl(iDatasource.getRepositoryUrl())
                .setHasExtracts(iDatasource.hasRefreshableExtract())
                .setSiteUri(siteUri)
                .setOwnerUri(ownerUri)
                .setVizportalId(Integer.toString(iDatasource.getId()));

        // Description, project, certifier details and extract times are each set only when the
        // domain value is non-null, leaving the proto default otherwise.
        if (iDatasource.getDescription() != null) {
            builder.setDescription(iDatasource.getDescription());
        }

        if (parentProject != null) {
            builder.setProjectUri(siteUri + "/projects/" + parentProject.getId());
        }

        // Certifier name, URI and note are filled only for certified datasources; for uncertified
        // ones any stored certifier values are ignored and the flag is set to false.
        if (iDatasource.getIsCertified()) {
            builder.setIsCertified(true);

            if (iDatasource.getCertifierDisplayName() != null) {
                builder.setCertifierDisplayName(iDatasource.getCertifierDisplayName());
            }

            if (iDatasource.getCertifierUserId() != null) {
                String certifierUserUri = siteUri + "/users/" + iDatasource.getCertifierUserId();
                builder.setCertifierUri(certifierUserUri);
            }

            if (iDatasource.getCertificationNote() != null) {
                builder.setCertificationNote(iDatasource.getCertificationNote());
            }
        } else {
            builder.setIsCertified(false);
        }

        // The NLP setting is derived from two inputs: the site-wide Ask Data mode and this
        // datasource's own indexing value.
        AskDataMode askDataMode = m_siteSettingsService.getAskDataMode(iDatasource.getSiteId());
        NlpSettingType nlpSettingType =
                NlpSettingTypeUtil.fromAskDataSetting(askDataMode, iDatasource.getAskDataIndexing());
        builder.setNlpSetting(nlpSettingType);

        // Each extract time is cut to whole seconds by toProtobufTimestamp.
        if (iDatasource.getExtractsRefreshedAt() != null) {
            builder.setExtractLastRefreshTime(toProtobufTimestamp(iDatasource.getExtractsRefreshedAt()));
        }
        if (iDatasource.getExtractsIncrementedAt() != null) {
            builder.setExtractLastIncrementedTime(toProtobufTimestamp(iDatasource.getExtractsIncrementedAt()));
        }
        if (iDatasource.getExtractsUpdatedAt() != null) {
            builder.setExtractLastUpdatedTime(toProtobufTimestamp(iDatasource.getExtractsUpdatedAt()));
        }

        // Covers both a null and an empty tag collection, in which case no tags are added.
        if (CollectionUtils.isNotEmpty(iDatasource.getTags())) {
            builder.addAllTags(iDatasource.getTags());
        }

        if (iDatasource.getTdsLuid() != null) {
            builder.setTdsModelLuid(iDatasource.getTdsLuid());
        }

        return builder;
    }

    /**
     * Gets datasource event stream.
     *
     * This endpoint returns paged datasource event stream, ordered by ID.
     * Note that ListDatasourceEvents shares pagination logic with IVizportalQueueService.receiveMessages().
     *
     * @param request Request
     * @param responseObserver Datasource event stream
     */
    @Override
    @Instrumented("grpc.datasourceService.listDatasourceEvents")
    public void listDatasourceEvents(ListDatasourceEventsRequest request,
            StreamObserver<ListDatasourceEventsResponse> responseObserver) {
        try {
            // 0 means the default of 200; the accepted range is 0 to 1000, and a size of 0 never
            // reaches the query because it is replaced first.
            int pageSize = (request.getPageSize() == 0) ? DEFAULT_PAGE_SIZE : request.getPageSize();
            // Invalid input is reported with onError and a return so that the catch below does not
            // recast it as an internal error.
            if (pageSize > MAX_PAGE_SIZE || pageSize < 0) {
                responseObserver.onError(createInvalidArgumentError("listDatasourceEvents",
                    "page_size", String.valueOf(request.getPageSize()), "page_size less than 0 or more than 1000"));
                return;
            }

            int pageToken;
            try {
                // Unlike listDatasources, a negative page number is rejected here as well as an
                // unparsable one.
                pageToken = (StringUtils.isEmpty(request.getPageToken())) ? 0 : Integer.parseInt(request.getPageToken());
                if (pageToken < 0) {
                    responseObserver.onError(createInvalidArgumentError("listDatasourceEvents", "page_token",
                            request.getPageToken(), "page_token cannot be negative"));
                    return;
                }
            } catch (NumberFormatException e) {
                responseObserver.onError(createInvalidArgumentError("listDatasourceEvents", "page_token",
                        request.getPageToken(), "page_token not parsable"));
                return;
            }

            DatasourceEventFilter datasourceEventFilter = request.getFilter();
            List<FilterClause> filterClauses = new ArrayList<>();
            // At most one filter applies: events at or after a creation time, or events with an id
            // above a given one. An unset filter lists all events.
            switch (datasourceEventFilter.getCreateTimeOrEventIdFilterCase()) {
                case CREATETIMEFILTER:
                    // Only the seconds of the filter timestamp are used; they are converted to
                    // milliseconds for the Date and then to an ISO-8601 instant string such as
                    // "...T12:00:00Z" for the filter value.
                    FilterClause createTimeFilter = new FilterClause("eventTime", FilterClause.Operator.GREATER_THAN_OR_EQUALS,
                            new Date(datasourceEventFilter.getCreateTimeFilter().getSeconds() * 1000).toInstant().toString());

                    filterClauses.add(createTimeFilter);
                    break;
                case EVENTIDFILTER:
                    // The id comparison is strict, so passing the last event id already seen
                    // returns only newer events; the time filter, by contrast, includes its
                    // boundary.
                    FilterClause eventIdFilter = new FilterClause("id", FilterClause.Operator.GREATER_THAN,
                            Long.toString(datasourceEventFilter.getEventIdFilter()));

                    filterClauses.add(eventIdFilter);
                    break;
                default:
                    break;
            }
            FilterParams filterParams =  new FilterParams(filterClauses);

            // Events are always sorted by id, ascending unless the request asks for descending
            // order.
            boolean ascending = !request.getOrder().getDescendingOrder();
            SortOrderClause sortOrderClause = new SortOrderClause("id", ascending);
            List<SortOrderClause> sortOrderClauses = Lists.newArrayList(sortOrderClause);

            // Same page-number scheme as listDatasources: token 2 with size 200 starts at row 400.
            PagingParams pagingParams = new PagingParams(pageToken * pageSize, pageSize);

            List<com.elverel.domain.content.datasources.IDatasourceEvent> datasourceEvents = m_vizportalQueueService.receiveMessages(IDatasourceEvent.class, filterParams, sortOrderClauses, pagingParams);
            Iterable<com.vallalor.domain.content.v1.DatasourceEventOuterClass.DatasourceEvent> datasourceEventsOuter = datasourceEvents.stream().map(this::convert).collect(Collectors.toList());
            String nextPageToken = "";
            // A full page yields the next page number; otherwise the token is the empty string,
            // which the client reads as no more pages.
            if (datasourceEvents.size() == pageSize) {
                nextPageToken = String.valueOf(pageToken + 1);
            }

            ListDatasourceEventsResponse response = ListDatasourceEventsResponse.newBuilder()
                    .addAllDatasourceEvents(datasourceEventsOuter).setNextPageToken(nextPageToken).build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();

        } catch (Exception e) {
            LOGGER.error("Error getting listDatasourceEvents", e);
            responseObserver.onError(createInternalError("listDatasourceEvents", e));
        }
    }

    /**
     * Converts a domain event to its protobuf form, building the event URI from its id and the
     * datasource URI from its site and datasource ids.
     */
    private DatasourceEventOuterClass.DatasourceEvent convert(IDatasourceEvent datasourceEvent) {
        // Unlike toProtobufTimestamp, this keeps the nanosecond part of the event time.
        Instant instant = datasourceEvent.getEventTime().toInstant();
        Timestamp eventTime = Timestamp.newBuilder()
                .setSeconds(instant.getEpochSecond())
                .setNanos(instant.getNano())
                .build();

        // The event type is mapped by its integer value, so the domain enum numbers must line up
        // with the protobuf DatasourceEventType numbers.
        return DatasourceEventOuterClass.DatasourceEvent.newBuilder()
                .setEventId(datasourceEvent.getId())
                .setUri("datasources/events/" + datasourceEvent.getId())
                .setDatasourceUri("sites/" + datasourceEvent.getSiteId() + "/datasources/" + datasourceEvent.getDatasourceId())
                .setCreateTime(eventTime)
                .setEventType(DatasourceEventType.forNumber(datasourceEvent.getEventType().toInteger()))
                .build();
    }

    /**
     * Get a specific datasource document (currently xml).
     *
     * @param request Server the request to retrieve a datasource document..
     * @param responseObserver returns asynchronous response.
     */
    @Override
    @Instrumented("grpc.datasourceService.getDatasourceDocument")
    public void getDatasourceDocument(GetDatasourceDocumentRequest request,
                                      StreamObserver<GetDatasourceDocumentResponse> responseObserver) {
        // Returns a datasource document one page per call. With an empty token it fetches the
        // document and opens a stream; later calls pass the returned token to read the following
        // pages until no next_token comes back.
        String datasourceUri = request.getDatasourceUri();
        IDatasource datasource = getDatasourceByUri(datasourceUri);
        int siteId = datasource.getSiteId();
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // A caller loop looks like this: call with "", get page 1 and token T; call with T, get
        // page 2 and T again; the response that carries the last page has no next_token.
        String token = request.getToken();

        ByteString bytes = null;
        boolean wasUpgraded = false;

        try {
            if (StringUtils.isEmpty(token)) {

                Pair<File, Boolean> datasourceDocument = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId,
                        () -> m_datasourceService.getDatasourceDocument(svcProcessUser, datasource));

                // A null pair or a null file both count as a missing document and give a not-found
                // error keyed by the numeric datasource id.
                File tempFile = datasourceDocument != null ? datasourceDocument.getLeft() : null;

                if (tempFile == null) {
                    StatusRuntimeException notFoundException = createNotFoundException("getDatasourceDocument", String.valueOf(datasource.getId()));
                    responseObserver.onError(notFoundException);
                    return;
                }

                // The returned token names the open stream in the manager and is the handle every
                // later call for this document must pass.
                token = m_pagedStreamTimeoutManager.open(tempFile, true, true);
                // The second element of the pair is only known on the opening call, so
                // isFromArchive can be true only in the first response; later pages report false.
                wasUpgraded = datasourceDocument.getRight();
            }

            // At most one page is read per call, so a document of three pages takes three
            // requests.
            if (m_pagedStreamTimeoutManager.hasNextPage(token)) {
                ByteBuffer pageBuffer = m_pagedStreamTimeoutManager.nextPage(token);
                // copyFrom copies the buffer's remaining bytes, so the response does not depend on
                // the manager's buffer after this point.
                bytes = ByteString.copyFrom(pageBuffer);
            }
        } catch (Exception e) {
            // Any failure, whether fetching the document, opening the stream or reading a page,
            // gives an internal error, and the stream is then closed so it does not stay open
            // until the timeout.
            final String errMsg = "Exception " + e.getMessage() +
                    " retrieving/upgrading datasource document " + datasourceUri;
            LOGGER.error(errMsg, e);
            responseObserver.onError(createInternalError("getDatasourceDocument", e));

            try {
                m_pagedStreamTimeoutManager.close(token);
            } catch (IOException ioEx) {
                LOGGER.warn("Exception " + ioEx.getMessage() + " closing stream", ioEx);
            }
            return;
        }

        GetDatasourceDocumentResponse.Builder responseBuilder = GetDatasourceDocumentResponse.newBuilder();

        // After the last page has been read, the stream is closed at once and no token is sent
        // back; otherwise the same token is returned for the next call.
        if (!m_pagedStreamTimeoutManager.hasNextPage(token)) {
            try {
                m_pagedStreamTimeoutManager.close(token);
            } catch (IOException exIo) {
                LOGGER.warn("Exception " + exIo.getMessage() + " closing stream", exIo);
            }
        } else {
            responseBuilder.setNextToken(token);
        }

        if (bytes != null) {
            responseBuilder.setData(bytes);
        }
        // Always set, so a page with no data still carries an explicit false or true.
        responseBuilder.setIsFromArchive(wasUpgraded);

        responseObserver.onNext(responseBuilder.build());
        responseObserver.onCompleted();
    }

    /**
     * Gets EmbeddedDatasources for a workbook
     *
     * @param request Request object to retrieve an embedded data source list
     * @param responseStreamObserver returns embedded data sources for a workbook
     */
    @Override
    @Instrumented("grpc.datasourceService.listEmbeddedDatasources")
    public void listEmbeddedDatasources(
            ListEmbeddedDatasourcesRequest request,
            StreamObserver<ListEmbeddedDatasourcesResponse> responseStreamObserver) {
        // Lists the datasources embedded in a workbook, given a workbook URI that may hold numeric
        // ids or LUIDs.
        try {
            final String workbookUri = request.getWorkbookUri();

            int siteId;
            int workbookId;
            try {
                final Pair<Integer, Integer> siteIdAndWorkbookId = getSiteIdAndWorkbookIdForUri(workbookUri);

                siteId = siteIdAndWorkbookId.getLeft();
                workbookId = siteIdAndWorkbookId.getRight();
            } catch (StatusRuntimeException sre) {
                // This exception has already been generated to meet our contract
                // with the client. Pass it up as is.
                responseStreamObserver.onError(sre);
                return;
            }

            // Acts as the site's service process user, so the result is not limited by the
            // caller's permissions.
            IAuthenticatedUser actingUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            final List<IDatasource> datasources = m_singleSiteQueryHandler.makeSingleSiteQuery(
                    siteId, () -> m_datasourceService.getDatasourcesForWorkbook(actingUser, workbookId));

            // Embedded datasources are mapped without the unified datasource id that published
            // ones get.
            List<Datasource> grpcDatasources = datasources
                    .stream()
                    .map(this::fromEmbeddedDatasource)
                    .collect(Collectors.toList());

            ListEmbeddedDatasourcesResponse response = ListEmbeddedDatasourcesResponse.newBuilder()
                    .addAllDatasources(grpcDatasources)
                    .build();

            responseStreamObserver.onNext(response);
            responseStreamObserver.onCompleted();
        } catch (Exception e) {
            LOGGER.error("Error getting listEmbeddedDatasources.", e);
            responseStreamObserver.onError(
                    createInternalError("listEmbeddedDatasources", e));
        }
    }

    @Override
    @Instrumented("grpc.datasourceService.getTotalPublishedDatasourceCount")
    public void getTotalPublishedDatasourceCount(
            TotalPublishedDatasourceCountRequest request,
            StreamObserver<TotalPublishedDatasourceCountResponse> responseObserver) {
        // Counts published datasources in one site when a site id is given, or across all sites
        // when none is set.
        try {
            final Optional<Integer> maybeSiteId;

            final IAuthenticatedUser actingUser;

            // Set current siteId of the request as desired and get the authenticated service process user
            switch (request.getSiteCase()) {
            // Passed to the single-site handler and to the service as the same Optional, so the
            // count is scoped by both.
            case SITE_ID:
                maybeSiteId = Optional.of(request.getSiteId());
                actingUser = m_authorizationService.getAuthenticatedServiceProcessUser(maybeSiteId.get());
                break;
            // If this is a cross-site query, we need the service process user by default
            case SITE_NOT_SET:
                // The empty Optional tells the service to count without a site restriction, and
                // the unbound service process user is used.
                maybeSiteId = Optional.empty();
                actingUser = m_authorizationService.getAuthenticatedServiceProcessUser();
                break;
            // Any other site case is rejected; the request's case name goes into the error
            // message.
            default:
                throw createInvalidArgumentError(
                        "getTotalPublishedDatasourceCount",
                        "site_case",
                        request.getSiteCase().toString(),
                        String.format("Unknown site case (%s) in request message.", request.getSiteCase()));
            }

            final int numPublishedDatasources;

            // The Optional chooses the handler, so the site id is present exactly when the query
            // is site-scoped.
            if (maybeSiteId.isPresent()) {
                numPublishedDatasources = m_singleSiteQueryHandler.makeSingleSiteQuery(
                        maybeSiteId.get(),
                                () -> m_datasourceService.getPublishedDatasourceCount(actingUser, maybeSiteId));
            } else {
                numPublishedDatasources = m_crossSiteQueryHandler.makeCrossSiteQuery(
                        "No site ID present when trying to get total published datasources",
                        () -> m_datasourceService.getPublishedDatasourceCount(actingUser, maybeSiteId));
            }

            TotalPublishedDatasourceCountResponse response =
                TotalPublishedDatasourceCountResponse.newBuilder()
                    .setTotalCount(numPublishedDatasources)
                    .build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (final OperationArgumentInvalidException exception) {
            // The invalid argument exception is converted by the status factory directly rather
            // than wrapped as an internal error.
            LOGGER.error("Invalid argument site case.", exception);
            responseObserver.onError(
                    m_statusServerFactory.getProtoException("getTotalPublishedDatasourceCount", exception));
        } catch (final PermissionDeniedException exception) {
            // A permission failure from the service is reported as permission denied with the
            // original as its cause.
            LOGGER.error("Error getting total published datasource count.", exception);
            responseObserver.onError(createOperationPermissionDeniedException(
                    "getTotalPublishedDatasourceCount",
                    exception));
        } catch (final Exception exception) {
            // Any other failure is reported as an internal error carrying the original exception.
            LOGGER.error("Error getting total published datasource count.", exception);
            responseObserver.onError(createInternalError("getTotalPublishedDatasourceCount", exception));
        }
    }

    /**
     * Builds, but does not throw, a client-side invalid argument status naming the attribute and
     * the rejected value; callers either throw it or pass it to onError.
     */
    private StatusRuntimeException createInvalidArgumentError(String operation,
                                                              String paramName,
                                                              String paramValue,
                                                              String message) {
        OperationArgumentInvalidException exception =
                new OperationArgumentInvalidException.Builder()
                        .withAttributeName(paramName)
                        .withResourceId(paramValue)
                        .withErrorSource(ErrorSource.Client)
                        .withMessage(message)
                        .build();
        return m_statusServerFactory.getProtoException(operation, exception);
    }

    /**
     * Builds an internal status attributed to the system, naming this class and the operation and
     * keeping the original exception as cause, with its message as the error message.
     */
    private StatusRuntimeException createInternalError(String operation, Exception e) {
        ServiceInternalErrorException exception = new ServiceInternalErrorException.Builder()
                .withServiceName(DatasourceGrpcService.class.getName())
                .withOperationName(operation)
                .withMessage(e.getMessage())
                .withErrorSource(ErrorSource.System)
                .withCause(e)
                .build();
        return m_statusServerFactory.getProtoException(operation, exception);
    }

    /**
     * Builds a permission-denied status with the configuration as its error source; the cause may
     * be null, as in getDatasourceByLuid when no actor is present.
     */
    private StatusRuntimeException createOperationPermissionDeniedException(String operation, Exception e) {
        OperationPermissionDeniedException exception =
                new OperationPermissionDeniedException.Builder()
                        .withErrorSource(ErrorSource.Configuration)
                        .withOperationName(operation)
                        .withServiceName(DatasourceGrpcService.class.getName())
                        .withCause(e)
                        .build();
        return m_statusServerFactory.getProtoException(operation, exception);
    }

    /**
     * Builds a not-found status attributed to the client, with the given identifier, a URI, LUID,
     * id or repository URL depending on the caller, as the resource id.
     */
    private StatusRuntimeException createNotFoundException(String operation, String uri) {
        ResourceNotFoundException exception = new ResourceNotFoundException.Builder()
                .withResourceId(uri)
                .withErrorSource(ErrorSource.Client)
                .withOperationName(operation)
                .build();
        return m_statusServerFactory.getProtoException(operation, exception);
    }

    /**
     * Splits a workbook URI into numeric site and workbook ids; numeric URIs are parsed directly,
     * while LUID URIs need a site lookup and a workbook fetch.
     */
    private Pair<Integer, Integer> getSiteIdAndWorkbookIdForUri(String workbookUri) throws Exception {
        Matcher matcher = WORKBOOK_URI_PATTERN.matcher(workbookUri);

        if (!matcher.find()) {
            LOGGER.error("Invalid workbook URI: {}", workbookUri);
            throw createInvalidArgumentError("getSiteIdAndWorkbookIdForUri", "workbookUri", workbookUri,
                    "Invalid URI pattern");
        }

        String siteIdOrLuid = matcher.group(1);
        String workbookIdOrLuid = matcher.group(2);

        // Same rule as datasource URIs: both parts must be digits, so "sites/5/workbooks/{luid}"
        // goes to the LUID path and fails when "5" is checked as a UUID.
        if (StringUtils.isNumeric(siteIdOrLuid) && StringUtils.isNumeric(workbookIdOrLuid)) {
            return getSiteIdAndWorkbookIdForIdUri(siteIdOrLuid, workbookIdOrLuid, workbookUri);
        } else {
            return getSiteIdAndWorkbookIdForLuidUri(siteIdOrLuid, workbookIdOrLuid, workbookUri);
        }
    }

    /**
     * Parses the ids only; whether the workbook exists is first found out by the later
     * embedded-datasource query.
     */
    private Pair<Integer, Integer> getSiteIdAndWorkbookIdForIdUri(String sideIdString, String workbookIdString, String workbookUri) {
        int siteId = parseIntegerIdFromString(sideIdString, "getWorkbookByIdInternal", "site_id", workbookUri);
        int workbookId = parseIntegerIdFromString(workbookIdString, "getWorkbookByIdInternal", "workbook_uri", workbookUri);
        return Pair.of(siteId, workbookId);
    }

    /**
     * Resolves both LUIDs to numeric ids by looking up the site and then the workbook inside it;
     * errors from these lookups that are not status exceptions reach listEmbeddedDatasources'
     * outer catch as internal errors.
     */
    private Pair<Integer, Integer> getSiteIdAndWorkbookIdForLuidUri(String siteLuid, String workbookLuid, String uri) throws Exception {
        validateUUIDs(Sets.newHashSet(siteLuid, workbookLuid), "getWorkbookByLuidInternal", "workbookUri", uri);

        int siteId = m_siteService.getSiteByLuid(siteLuid).getId();
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // The workbook is fetched as the site's service process user, only to read its numeric id
        // for the embedded-datasource query.
        IWorkbook workbook = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId,
                () -> m_workbookService.getWorkbookByLuid(user, workbookLuid));
        return Pair.of(siteId, workbook.getId());
    }
}
