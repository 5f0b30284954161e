package com.elverel.api.rest.impl;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.content.CoreContentTypes;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiJobType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FileData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Spring component that turns domain-service calls into REST responses for datasources, workbooks
 * and their revisions. Each public method maps the domain exceptions it expects to a REST
 * exception carrying a response code, a message key and the message arguments, and passes the
 * cause through.
 */
@Component
public class RestApiAppService implements IRestApiAppService {
    private final IAppConfig m_app;
    private final IDataConnectionService m_dataConnectionService;
    private final IDatasourceService m_datasourceService;
    private final IProjectService m_projectService;
    private final RestApiHelper m_restApiHelper;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final IAsyncJobService m_asyncJobService;
    private final IUrlBuilder m_urlBuilder;

    private final Logger m_logger = LoggerFactory.getLogger(RestApiAppService.class);

    @Override
    public FileData downloadDatasource(IAuthenticatedUser authUser, String datasourceLuid, boolean includeExtract, String requestUrl) {
        try {
            IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
            FileData dsfile = m_datasourceService.getDatasourceFile(authUser, datasource.getRepositoryUrl(), includeExtract, requestUrl);
            // The returned FileData is the one kept, so the reassignment is needed for the
            // filename change to reach the caller.
            dsfile = UtilMethods.setDatasourceFileName(m_logger, dsfile);
            return dsfile;
        } catch (NotFoundException e) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    e,
                    datasourceLuid));
        } catch (PermissionDeniedException e) {
            throw (new ForbiddenRestException(
                    RestApiErrorResponseCode.DOWNLOAD_DATASOURCE_FORBIDDEN,
                    "errors.forbidden.detail.datasource.download_forbidden",
                    e,
                    authUser.getName(),
                    datasourceLuid));
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_DOWNLOAD_DATASOURCE_ERROR,
                    "errors.bad_request.detail.generic_download_datasource_error",
                    e,
                    datasourceLuid);
        }
    }

    @Override
    public FileData downloadDatasourceRevision(IAuthenticatedUser authUser, String datasourceLuid, String revisionNumberString, String requestUrl) {
        try {
            IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
            // Parsing happens after the lookup, so an unknown datasource is reported as not found
            // even when the revision string is bad. A non-numeric or out-of-range value such as
            // "abc" or "99999999999" throws NumberFormatException. That falls to the catch-all and
            // becomes the generic bad-request revision error.
            int revisionNumber = Integer.parseInt(revisionNumberString);

            FileData dsfile = m_datasourceService.getDatasourceVersionFile(authUser, datasource.getRepositoryUrl(), revisionNumber,
                    true, requestUrl);

            return UtilMethods.setDatasourceFileName(m_logger, dsfile);
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.revision.download",
                    e,
                    authUser.getName(),
                    datasourceLuid);
        } catch (RevisionNotFoundException rnfe) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.REVISION_NOT_FOUND,
                    "errors.resource_not_found.detail.revision",
                    rnfe,
                    revisionNumberString,
                    datasourceLuid);
        } catch (NotFoundException nfe) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    nfe, datasourceLuid);
        } catch (FeatureDisabledException crde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
                    "errors.forbidden.detail.site.content_revisions_disabled",
                    crde);
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_DOWNLOAD_REVISION_ERROR,
                    "errors.bad_request.detail.generic_download_revision_error",
                    e,
                    revisionNumberString,
                    datasourceLuid);
        }
    }

    @Override
    public FileData downloadWorkbook(IAuthenticatedUser authUser, String workbookLuid, boolean includeExtract, String requestUrl) {
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            FileData workbookfile = m_workbookService.getWorkbookFileData(authUser, workbook.getRepositoryUrl(), includeExtract, true,
                    requestUrl);
            // The returned FileData replaces the original so the adjusted filename is the one
            // logged and returned.
            workbookfile = UtilMethods.setWorkbookFileName(m_logger, workbookfile);
            m_logger.debug("Workbook filename updated to " + workbookfile.getFilename());

            return workbookfile;
        } catch (NotFoundException e) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook",
                    e,
                    workbookLuid));
        } catch (PermissionDeniedException e) {
            throw (new ForbiddenRestException(
                    RestApiErrorResponseCode.DOWNLOAD_WORKBOOK_FORBIDDEN,
                    "errors.forbidden.detail.workbook.download_forbidden",
                    e,
                    authUser.getName(),
                    workbookLuid));
        } catch (Exception e) {
            throw (new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_DOWNLOAD_WORKBOOK_ERROR,
                    "errors.bad_request.detail.generic_download_workbook_error",
                    e,
                    workbookLuid));
        }
    }

    @Override
    public FileData downloadWorkbookRevision(IAuthenticatedUser authUser, String workbookLuid, String revisionNumberString, String requestUrl) {
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            // Parsed after the workbook lookup. A non-numeric or overflowing value ends in the
            // generic bad-request revision error.
            int revisionNumber = Integer.parseInt(revisionNumberString);

            FileData workbookRevisionFile = m_workbookService.getWorkbookVersionFile(authUser, workbook.getRepositoryUrl(), revisionNumber,
                    true, requestUrl);
            return UtilMethods.setWorkbookFileName(m_logger, workbookRevisionFile);
        } catch (UserCannotSeeException | PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.revision.download",
                    e,
                    authUser.getName(),
                    workbookLuid);
        } catch (RevisionNotFoundException rnfe) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.REVISION_NOT_FOUND,
                    "errors.resource_not_found.detail.revision",
                    rnfe,
                    revisionNumberString,
                    workbookLuid);
        } catch (NotFoundException nfe) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook",
                    nfe,
                    workbookLuid);
        } catch (FeatureDisabledException crde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
                    "errors.forbidden.detail.site.content_revisions_disabled",
                    crde);
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_DOWNLOAD_REVISION_ERROR,
                    "errors.bad_request.detail.generic_download_revision_error",
                    e,
                    revisionNumberString, workbookLuid);
        }
    }

    @Override
    public TsResponse getWorkbookRevisions(IAuthenticatedUser authUser, String workbookLuid, PagingParams pagingParams) {
        PageOfItems<IResourceVersion> versions;
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            versions = m_workbookService.getWorkbookVersions(authUser, workbook.getId(), pagingParams);
        } catch (NotFoundException nfe) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook",
                    nfe,
                    workbookLuid));
        } catch (FeatureDisabledException crde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
                    "errors.forbidden.detail.site.content_revisions_disabled",
                    crde);
        } catch (PermissionDeniedException pde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_WORKBOOK_REVISIONS_FORBIDDEN,
                    "errors.forbidden.detail.revision.get",
                    pde,
                    authUser.getName(),
                    workbookLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_QUERY_REVISION_ERROR,
                    "errors.bad_request.detail.generic_query_revision_error",
                    e,
                    workbookLuid);
        }
        // Runs after the fetch because it needs totalCount. It sits outside the try, so whatever
        // it throws is not rewrapped as a generic revision error.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, versions.totalCount);

        // The set removes duplicate publishers, so each user is fetched once. For example, ten
        // revisions published by two users give two ids.
        Set<Integer> userIds = new HashSet<>();
        for (IResourceVersion version : versions.itemsInPage) {
            userIds.add(version.getPublisherId());
        }
        try {
            Collection<IUser> users = m_userService.getUsersForIds(authUser, userIds);
            return ViewModelObjectFactory.createRevisionListResponse(versions, users, pagingParams);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_WORKBOOK_REVISIONS_FORBIDDEN,
                    "errors.forbidden.detail.revision.get",
                    ex,
                    authUser.getName(),
                    workbookLuid);
        }
    }

    @Override
    public TsResponse getDatasource(RestApiVersion restApiVersion, IAuthenticatedUser authUser, String datasourceLuid) {
        try {
            IDatasource datasource = m_datasourceService.getConnectableDatasourceByLuid(authUser, datasourceLuid);
            // The owner may be null. The response is built with whatever this returns.
            IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser, datasource.getOwnerId());
            IProject project = m_projectService.getParentProjectForContentItem(authUser, datasource);

            ISite site = m_siteService.getSite(authUser);

            String webpageUrl = null;
            // The webpage URL is optional. Any failure here is caught and logged, and leaves the
            // URL null rather than failing the whole request. Exceptions from this block never
            // reach the outer catch clauses.
            try {
                Integer id = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(datasource.getId());
                // A datasource with no unified data connection id gets no URL.
                webpageUrl = id == null ? null : m_urlBuilder.createAbsoluteDatasourceUrl(site, id);
            } catch (Exception e) {
                m_logger.debug("error getting Unified Data Connection ID for webpageurl: {}", e.getMessage());
            }

            return CoreContentTypes.createDatasourceResponse(restApiVersion, datasource, project, owner, webpageUrl, m_app);
        } catch (PermissionDeniedException | UserCannotSeeException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.datasource.get", e, authUser.getName(), datasourceLuid);
        } catch (NotFoundException e) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    e,
                    datasourceLuid));
        }
    }

    @Override
    public TsResponse getDatasourceConnections(RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid) {
        try {
            IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
            List dataConnections = m_datasourceService.getDataConnectionsForDatasource(authUser, datasource.getId());
            return ViewModelObjectFactory.createGenericConnectionsResponse(apiVersion, dataConnections);
        } catch (UserCannotSeeException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.datasource.get", e, authUser.getName(), datasourceLuid);
        } catch (NotFoundException e) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    e,
                    datasourceLuid));
        }
    }

    @Override
    public TsResponse getDatasources(RestApiVersion apiVersion, IAuthenticatedUser authUser, PagingParams pagingParams, RestApiFilterQuery filterQuery, List<SortOrderClause> sortClauses, RestApiFieldsList fieldsList) {

        PageOfItems<IDatasource> datasources;
        // From 2.4 on, filtering and sorting apply. Older versions list connectable datasources
        // and ignore filterQuery and sortClauses. A null filterQuery passes null filter params.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_4)) {
            datasources = m_datasourceService.getDatasources(authUser, filterQuery == null ? null : filterQuery.getFilterParams(), sortClauses, pagingParams);
        } else {
            datasources = m_datasourceService.getConnectableDatasources(authUser, pagingParams);
        }
        // Checked against the total count, not the page size, so the requested page must lie
        // within the full result.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, datasources.totalCount);

        int siteId = authUser.getSiteId();
        // The site is resolved from the user's site id, and its URL base is used for every webpage
        // URL in the page.
        ISite site = m_siteService.getSite(siteId);
        Map<Integer, IProject> datasourceIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, datasources.itemsInPage, ContentType.DATASOURCE);
        Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, datasources.itemsInPage);
        List<Integer> ids = datasources.itemsInPage.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
        Map<Integer, String> webpageUrls = new HashMap<>(); // contentId to webpageUrl
        // Prefilling means the response map has an entry for every datasource on the page, even
        // when the lookup below fails partway or returns nothing for an id.
        ids.forEach(id -> webpageUrls.put(id, null)); // every id starts without a known URL
        try {
            Map<Integer, Integer> unifiedIDsToPublishedDatasourceIds = m_dataConnectionService.getUnifiedDataConnectionIdToPublishedDatasourceIdMap(
                    m_dataConnectionService.getUnifiedDataConnectionIdsFromPublishedDatasourceIds(ids)
            );
            unifiedIDsToPublishedDatasourceIds.entrySet().stream().forEach(entry -> {
                // The map runs from unified data connection id to published datasource id. So the
                // URL is stored under the value, which is the datasource id, and built from the
                // key. Swapping them would key URLs by the wrong id. Only datasources found in the
                // map get a URL; the rest keep null.
                webpageUrls.put(entry.getValue(), m_urlBuilder.createAbsoluteDatasourceUrl(site, entry.getKey()));
            });
        } catch (Exception e) {
            m_logger.debug("Error getting unified data connection ids for webpage URLs: {}", e.getMessage());
        }

        return CoreContentTypes.createDatasourceListResponse(apiVersion, datasources, datasourceIdToProject, ownerIdToOwner, pagingParams, fieldsList, webpageUrls, m_app);
    }

    @Override
    public TsResponse getDatasourceRevisions(IAuthenticatedUser authUser, String datasourceLuid, PagingParams pagingParams) {
        PageOfItems<IResourceVersion> versions;
        try {
            IDatasource datasource = m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
            versions = m_datasourceService.getDatasourceVersions(authUser, datasource.getId(), pagingParams);
        } catch (NotFoundException nfe) {
            throw (new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
                    "errors.resource_not_found.detail.datasource",
                    nfe,
                    datasourceLuid));
        } catch (FeatureDisabledException crde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.CONTENT_REVISIONS_DISABLED,
                    "errors.forbidden.detail.site.content_revisions_disabled",
                    crde);
        } catch (PermissionDeniedException pde) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_DATASOURCE_REVISIONS_FORBIDDEN,
                    "errors.forbidden.detail.revision.get",
                    pde,
                    authUser.getName(),
                    datasourceLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.GENERIC_QUERY_REVISION_ERROR,
                    "errors.bad_request.detail.generic_query_revision_error",
                    e,
                    datasourceLuid);
        }
        // Runs after the fetch because it needs totalCount. Being outside the try, its exception
        // reaches the caller unwrapped.
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, versions.totalCount);

        Set<Integer> userIds = new HashSet<>();
        for (IResourceVersion version : versions.itemsInPage) {
            userIds.add(version.getPublisherId());
        }
        try {
            Collection<IUser> users = m_userService.getUsersForIds(authUser, userIds);
            return ViewModelObjectFactory.createRevisionListResponse(versions, users, pagingParams);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_DATASOURCE_REVISIONS_FORBIDDEN,
                    "errors.forbidden.detail.revision.get",
                    ex,
                    authUser.getName(),
                    datasourceLuid);
        }
    }

    /**
     * Looks up an async job and builds its response. Returns null, not an exception, when no job
     * has that luid, so callers must handle null. A job type that RestApiJobType cannot map throws
     * TableauRuntimeException.
     */
    private TsResponse getAsyncJob(IAuthenticatedUser authUser, String jobLuid, LanguageCode languageCode)
            throws IOException {
        IAsyncJob asyncJob;
        try {
            asyncJob = m_asyncJobService.findByLuid(authUser, jobLuid);
        } catch (NotFoundException ex) {
            return null;
        }

        RestApiJobType jobType = RestApiJobType.fromAsyncJobType(asyncJob.getType());
        if (jobType == null) {
            throw new TableauRuntimeException("REST API does not support async job type " + asyncJob.getType(),
                    new ServerStatusInfo(
                            new TableauErrorCode(-990024016),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN
                    ));
        }

        // Notes are read first because the localized messages are derived from them, keyed by the
        // REST job type name and the requested language.
        Map<String,String> statusNotes = m_restApiHelper.getStatusNotes(asyncJob);
        Map<String,String> statusNoteMessages = m_restApiHelper.getStatusNoteMessageMap(statusNotes, jobType.getName(), languageCode);

        return ViewModelObjectFactory.createAsynchronousJobResponse(asyncJob, jobType.getName(), statusNotes, statusNoteMessages);
    }

    /**
     * Expects the job's arguments to be exactly one Integer and returns it. For example, [42]
     * gives 42. An empty list, [42, 7] or ["42"] throws IllegalArgumentException.
     */
    private static int getHyperDataUpdateJobId(IBackgroundJob job) {
        List<Object> args = job.getArgs();
        if (args.size() == 1 && args.get(0) instanceof Integer) {
            return (int)args.get(0);
        }
        throw new IllegalArgumentException("invalid job arguments, expected a single integer");
    }
}
