package com.elverel.api.rest.impl;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.content.CoreContentTypes;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.users.RestApiUserHelpers;
import com.elverel.api.rest.util.RestApiCapability;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.stereotype.Component;

/**
 * REST API application service for workbook and flow queries. Every method converts domain
 * exceptions into RestExceptions that carry an error code, a message key and the values for that
 * message.
 */
@Component
public class RestApiAppService implements IRestApiAppService {

    private final IAppConfig m_app;

    private final IAuthorizationService m_authorizationService;

    private final IDatasourceService m_datasourceService;

    private final IProjectService m_projectService;

    private final RestApiHelper m_restApiHelper;

    private final ISiteService m_siteService;

    private final IWorkbookService m_workbookService;

    private final RestApiUserHelpers m_restApiUserHelpers;

    private final IFlowService m_flowService;

    private final IFeatureActivationService m_featureActivationService;

    private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;

    private final IUrlBuilder m_urlBuilder;

    private final ILocationService m_locationService;


    /**
     * Builds a single-workbook response. The workbook lookup runs as the caller, so visibility
     * failures map to 403 and a missing workbook maps to 404. The container lookup runs as the
     * site's service process user.
     */
    @Override
    public TsResponse getWorkbook(RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid) {
        int siteId = authUser.getSiteId();
        try {
            ISite site = m_siteService.getSite(authUser);
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

            IContainer container;
            // Personal space on, for this API version, resolves a generic container. Otherwise the
            // workbook's parent project supplies the container.
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion)) {
                container = m_locationService.getContainerForContent(serviceUser, new ContentParams(workbook.getId(), ContentType.WORKBOOK));
            } else {
                container = m_projectService.getParentProjectForContentItem(serviceUser, workbook).getProjectContainerObject();
            }
            IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser, workbook.getOwnerId());
            Set views = m_workbookService.getViewsForWorkbook(authUser, workbook.getId());
            String webpageUrl = m_urlBuilder.createAbsoluteWorkbookUrl(site, workbook);
            ImmutablePair<String, String>  dataAccelerationStatus = m_restApiDataAccelerationAppService.getDataAccelerationStatus(authUser, workbook.getId());
            String defaultViewLuid = UtilMethods.getLuidForDefaultView(m_workbookService, authUser, workbook.getId());
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace", siteId);
            return CoreContentTypes.createWorkbookResponse(apiVersion, owner, workbook, container, views, null, webpageUrl, null, m_app,
                                                            dataAccelerationStatus, defaultViewLuid, isPersonalSpaceFFEnabled);
        }
        catch (UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                         "errors.forbidden.detail.workbook.query", e, authUser.getName(), workbookLuid);
        }
        catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                                         "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }
        catch(SearchServiceClientException e) {
            // Search failures report the site LUID, not the workbook LUID.
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
                                         "errors.bad_request.detail.generic_query_workbook_error", e, siteLuid);
        }
        catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOK_ERROR,
                                         "errors.bad_request.detail.generic_query_workbook_error", e, workbookLuid);
        }
    }

    /**
     * Looks up the workbook by LUID and returns its preview image by repository URL.
     */
    @Override
    public ImageData getWorkbookPreviewImage(IAuthenticatedUser authUser, final String workbookLuid) {
        try
        {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            return m_workbookService.getWorkbookPreviewImage(authUser, workbook.getRepositoryUrl(), null);
        }
        catch (UserCannotSeeException | ViewNotFoundException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                         "errors.forbidden.detail.workbook.preview_image", e, authUser.getName(), workbookLuid);
        }
        catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                                         "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }
        catch (Exception e) {
            // This overload sets the status code to UNKNOWN and the error source to System.
            throw new BadRequestRestException(TableauStatusCode.UNKNOWN, TableauErrorSource.System,
                                         RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOK_IMAGE_PREVIEW_ERROR,
                                         "errors.bad_request.detail.generic_query_workbook_preview_image_error", e, workbookLuid);
        }
    }

    @Override
    public TsResponse getWorkbookConnections(RestApiVersion apiVersion,
                                             IAuthenticatedUser authUser,
                                             String workbookLuid)
    {
        // This method maps only UserCannotSeeException and NotFoundException. Any other exception
        // propagates unwrapped, unlike the other queries in this class.
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);

            List<IDataConnection> dataConnections =
                m_workbookService.getDataConnectionsForWorkbook(authUser, workbook.getId());

            Map<Integer, IDatasource> datasourceIdToLuidMap = new HashMap<>();

            // Datasources are resolved only from API 2.3 on. For older versions the map stays
            // empty. The lookup runs as the site's service process user rather than the caller,
            // and one batch call covers the datasource ids of all connections.
            if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3)) {
                IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
                Collection<IDatasource> datasources = m_datasourceService.getDatasourcesForIds(
                    serviceUser,
                    dataConnections.stream()
                        .map(IDataConnection::getDatasourceId)
                        .collect(Collectors.toList()));
                // The map is keyed by datasource id and holds the whole datasource object, not
                // just its LUID.
                datasources.forEach(i -> datasourceIdToLuidMap.put(i.getId(), i));
            }

            return ViewModelObjectFactory.createWorkbookConnectionsResponse(apiVersion, dataConnections, datasourceIdToLuidMap);
        }
        catch (UserCannotSeeException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_WORKBOOK_DATA_CONNECTIONS_FORBIDDEN,
                                         "errors.forbidden.detail.workbook.query_data_connections",
                                         e, authUser.getName(), workbookLuid);
        }
        catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                                         "errors.resource_not_found.detail.workbook", e, workbookLuid);
        }
    }

    /**
     * Lists one page of the caller's workbooks. Paging is checked against the total count before
     * any per-item lookups run.
     */
    @Override
    public TsResponse getWorkbooks(RestApiVersion apiVersion,
                                   IAuthenticatedUser authUser,
                                   RestApiFilterQuery filterQuery,
                                   List<SortOrderClause> sortClauses,
                                   PagingParams pagingParams,
                                   RestApiFieldsList fieldsList,
                                   String serverUrl) {

        // A missing filter query becomes an empty filter list, so the workbook service always
        // receives a non-null FilterParams.
        FilterParams solrFilterParams =
            filterQuery == null
                ? new FilterParams(Collections.emptyList())
                : filterQuery.getFilterParams();

        try {
            PageOfItems<IWorkbook> workbooks =
                m_workbookService.getWorkbooksForUser(authUser, solrFilterParams, sortClauses, pagingParams);

            // This will throw an exception if the pagination parameters are out of bounds.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, workbooks.totalCount);

            int siteId = authUser.getSiteId();

            Map workbookIdToProject = null;
            Map<Integer, IContainer> workbookIdToContainer = null;
            // Exactly one of the two maps is filled: containers when personal space applies for
            // this API version, projects otherwise. The other stays null and is passed to the
            // response builder as null.
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion)) {
                workbookIdToContainer = m_locationService.getContentIdToContainerMap(authUser, ContentType.WORKBOOK, workbooks.itemsInPage);
            } else {
                workbookIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, workbooks.itemsInPage, ContentType.WORKBOOK);
            }
            // Owners, acceleration status and default views are fetched per page in bulk and
            // matched to workbooks by id.
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, workbooks.itemsInPage);
            Map<Integer, ImmutablePair<String, String>> dataAccelerationStatuses =
                m_restApiDataAccelerationAppService.getStatusForObjectsEnabledForDataAcceleration(workbooks.itemsInPage, authUser);
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            // Default views are resolved as the service process user rather than the caller.
            Map<Integer, String> wbIdToDefaultView =  m_restApiHelper.getWorkbookIdToDefaultView(serviceUser, workbooks);
            ISite site = m_siteService.getSite(authUser);
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace",
                                                                        authUser.getSiteId());
            return CoreContentTypes.createWorkbooksResponse(apiVersion, site, workbooks, pagingParams, workbookIdToProject, ownerIdToOwner, wbIdToDefaultView,
                                           fieldsList, m_urlBuilder, m_app, dataAccelerationStatuses, workbookIdToContainer,
                                           isPersonalSpaceFFEnabled);
        }
        catch (InvalidParameterException e) {
            // The error reports a page number derived from maxItems and startIndex, not the raw
            // start index.
            int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                                         "errors.bad_request.detail.pagination.bad_page_number", e, String.valueOf(pageNumber));
        }
        catch (PermissionDeniedException e) {
            // The forbidden message carries the caller's own LUID, because no target user is
            // involved.
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_WORKBOOKS_FORBIDDEN,
                                         "errors.forbidden.detail.workbook.query_user_workbooks", e, authUser.getName(), authUser.getUser().getLuid());
        }
        catch (SearchServiceClientException e) {
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
                                         "errors.bad_request.detail.generic_query_views_error", e, siteLuid);
        }
        catch (RestException e) {
            throw e;
        }
        catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOKS_ERROR,
                                         "errors.bad_request.detail.generic_query_workbooks_error", e, authUser.getUser().getLuid());
        }
    }

    /**
     * Converts the optional ownedBy request parameter to a boolean, rejecting unparseable text
     * with a 400.
     */
    private boolean parseOwnedByArg(final String ownedByArg)
    {
        final Boolean ownedBy = RestApiUtils.parseBooleanParameter(ownedByArg);

        // Only a value that is present but not a recognizable boolean is rejected. An absent
        // argument is not treated as an error here.
        if (ownedByArg != null && ownedBy == null) {
            throw new BadRequestRestException(
                                         String.format("Invalid value '%s' for boolean type request parameter 'ownedBy'.", ownedByArg),
                                         RestApiErrorResponseCode.INVALID_PARAMETER_VALUE,
                                         "errors.bad_request.detail.invalid_boolean_parameter",
                                         ownedByArg);
        }

        return ownedBy;
    }

    /**
     * Lists flows for a user. ownedBy=true selects flows owned by the caller. Otherwise the query
     * returns flows the target user has READ capability on.
     */
    @Override
    public TsResponse getFlowsForUser(RestApiVersion apiVersion,
                                      IAuthenticatedUser authUser,
                                      String userLuid,
                                      PagingParams pagingParams,
                                      String ownedBy,
                                      String serverUrl)
    {

        boolean ownedByUser = parseOwnedByArg(ownedBy);

        // The target user is resolved before the try, so failures here are not mapped by the catch
        // blocks below.
        IUser user = m_restApiUserHelpers.getUser(authUser, userLuid);

        try {
            PageOfItems flows;
            if (ownedByUser) {
                flows = m_flowService.getFlowsOwnedByUser(authUser, pagingParams);
            } else {
                flows = m_flowService.getFlowsForUserWithCapability(authUser, user, RestApiCapability.READ.getCapability(), pagingParams);
            }

            // This will throw an exception if the pagination parameters are out of bounds.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, flows.totalCount);

            Map projectIdToProject = null;
            Map flowIdToFlowParameters = null;
            Map flowIdToProject = null;
            // Flow parameters, projects and owners are resolved per page as the caller.
            flowIdToFlowParameters = m_restApiHelper.getFlowIdToFlowParametersMap(authUser, flows.itemsInPage);
            flowIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, flows.itemsInPage, ContentType.FLOW);
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, flows.itemsInPage);
            ISite site = m_siteService.getSite(authUser);
            return CoreContentTypes.createFlowListResponse(apiVersion, site, flows, flowIdToFlowParameters, flowIdToProject,
                                            ownerIdToOwner, pagingParams, null, m_urlBuilder);
        }
        catch (InvalidParameterException e) {
            int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                                         "errors.bad_request.detail.pagination.bad_page_number", e, String.valueOf(pageNumber));
        }
        catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_FLOWS_FORBIDDEN,
                                         "errors.forbidden.detail.flow.query_user_flows", e, authUser.getName(), userLuid);
        }
        catch (RestException e) {
            throw e;
        }
        catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_FLOWS_ERROR,
                                         "errors.bad_request.detail.generic_query_flows_error", e, userLuid);
        }
    }

    /**
     * Lists workbooks for a given user. Querying someone else's workbooks requires system or site
     * admin, via impersonation.
     */
    @Override
    public TsResponse getWorkbooksForUser(RestApiVersion apiVersion, IAuthenticatedUser authUser, String userLuid,
                                          PagingParams pagingParams, String ownedBy)
    {
        // These two calls also run before the try, so anything they throw reaches the caller
        // without being mapped by the catch blocks below.
        boolean ownedByUser = parseOwnedByArg(ownedBy);

        IUser user = m_restApiUserHelpers.getUser(authUser, userLuid);

        IAuthenticatedUser implicitAuthUser = authUser;
        // Impersonation applies only when the caller queries another user's workbooks. System
        // admin is checked before site admin. Any other caller is refused here, before any
        // workbook query runs. This throw sits outside the try, so the catch blocks below do not
        // rewrap it.
        if (authUser.getUserId() != user.getId()) {
            if (authUser.isSystemAdmin()) {
                implicitAuthUser = m_authorizationService.impersonateUserAsSystemAdmin(
                    authUser, user.getId(),
                    "Impersonating user as System Admin for REST API query workbooks call.");
            } else if (authUser.isSiteAdmin()) {
                implicitAuthUser = m_authorizationService.impersonateUserAsSiteAdmin(authUser, user.getId(), "Impersonating user as Site Admin for REST API query workbooks call.");
            } else {
                throw new ForbiddenRestException(
                    "Only system admin or site admin may query for workbooks for another user.",
                    RestApiErrorResponseCode.QUERY_WORKBOOKS_FORBIDDEN,
                    "errors.forbidden.detail.workbook.query_user_workbooks",
                    authUser.getName(), userLuid);
            }
        }

        try {
            PageOfItems<IWorkbook> workbooks;
            // Both queries run as implicitAuthUser, so an admin sees the target user's workbooks
            // with that user's rights. The project, owner and acceleration lookups further down
            // still use authUser.
            if (ownedByUser) {
                workbooks =
                    m_workbookService.getWorkbooksOwnedByUser(implicitAuthUser, pagingParams);
            } else {
                workbooks =
                    m_workbookService.getWorkbooksForUserWithCapability(implicitAuthUser, user,
                                 RestApiCapability.READ.getCapability(), pagingParams);
            }

            // This will throw an exception if the pagination parameters are out of bounds.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, workbooks.totalCount);

            int siteId = authUser.getSiteId();

            Map workbookIdToProject = null;
            Map<Integer, IContainer> workbookIdToContainer = null;
            // Personal space is checked against authUser, not the impersonated user.
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion)) {
                workbookIdToContainer = m_locationService.getContentIdToContainerMap(authUser, ContentType.WORKBOOK, workbooks.itemsInPage);
            } else {
                workbookIdToProject = m_restApiHelper.getContentIdToProjectMap(authUser, workbooks.itemsInPage, ContentType.WORKBOOK);
            }
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, workbooks.itemsInPage);
            Map<Integer, ImmutablePair<String, String>> dataAccelerationStatuses =
                m_restApiDataAccelerationAppService.getStatusForObjectsEnabledForDataAcceleration(workbooks.itemsInPage, authUser);

            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            // Lists.transform returns a lazy view, so getId is applied each time an element is
            // read. No copied list is built.
            List<Integer> wbIds = Lists.transform(workbooks.itemsInPage, IWorkbook::getId);
            // Default views are looked up as the service process user for all workbook ids of the
            // page in one call.
            Map<Integer, String> wbIdToDefaultView =  m_workbookService.getDefaultViewsForWorkbooks(serviceUser, wbIds, false);
            ISite site = m_siteService.getSite(authUser);
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace",
                                                                                          authUser.getSiteId());
            return CoreContentTypes.createWorkbooksResponse(apiVersion, site, workbooks, pagingParams, workbookIdToProject, ownerIdToOwner,
                                           wbIdToDefaultView, null, m_urlBuilder, m_app, dataAccelerationStatuses,
                                           workbookIdToContainer, isPersonalSpaceFFEnabled);
        }
        catch (NotFoundException e) {
            throw new ResourceNotFoundRestException("User not found", RestApiErrorResponseCode.USER_NOT_FOUND,
                                         "errors.resource_not_found.detail.user", userLuid);
        }
        catch (InvalidParameterException e) {
            int pageNumber = RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex);

            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_PAGE_NUMBER,
                                         "errors.bad_request.detail.pagination.bad_page_number", e, String.valueOf(pageNumber));
        }
        catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_WORKBOOKS_FORBIDDEN,
                                         "errors.forbidden.detail.workbook.query_user_workbooks", e, authUser.getName(), userLuid);
        }
        catch (RestException e) {
            throw e;
        }
        catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOKS_ERROR,
                                         "errors.bad_request.detail.generic_query_workbooks_error", e, userLuid);
        }
    }

    /**
     * Passes the JVM's os.name system property to the three-argument overload.
     */
    @Override
    public TsResponse getServerInfo(RestApiVersion apiVersion, IAuthenticatedUser authUser) {
        return getServerInfo(apiVersion, authUser, System.getProperty("os.name"));
    }

}
