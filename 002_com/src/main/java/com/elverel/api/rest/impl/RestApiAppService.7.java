package com.elverel.api.rest.impl;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.content.CoreContentTypes;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.ExportUtils;
import com.elverel.api.rest.util.RestApiDataExportProperties;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PendingExtractExistsException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IVizportalExtractCreationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.viewdata.IViewDataService;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.stream.Collectors;
import org.springframework.stereotype.Component;

/**
 * Spring component that turns REST calls on workbooks and views into service calls. Each method
 * maps domain exceptions to REST exceptions carrying an error code and a localization key.
 */
@Component
public class RestApiAppService implements IRestApiAppService
{
    private final IAppConfig m_app;
    private final IAuthorizationService m_authorizationService;
    private final RestApiHelper m_restApiHelper;
    private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;
    private final IViewDataService m_viewDataService;
    private final ILocationService m_locationService;
    private final IVizportalExtractCreationService m_extractCreationService;
    private final IUsageStatsService m_usageStatsService;

    /**
     * Queues a background job that extracts the workbook's data sources. Any failure reaches the
     * caller as a Forbidden or BadRequest REST exception.
     */
    @Override
    public TsResponse createWorkbookExtract(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                            String workbookLuid, List<String> datasourceLuids,
                                            boolean includeAll, Boolean encrypt)
    {
        try
        {
            // The flag is checked inside the try so that FeatureNotEnabledException is reported as
            // EXTRACT_CREATION_FORBIDDEN by the first catch.
            if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb"))
            {
                throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED,
                        "createExtractForWorkbook API is not enabled.");
            }
            IWorkbook workbook = m_restApiHelper.getWorkbook(authUser, workbookLuid);
            // A workbook that already has refreshable extracts is rejected before any job is
            // requested.
            if (workbook.hasRefreshableExtracts())
            {
                throw new BadRequestRestException(
                    "Cannot create extract on extracted workbook",
                    RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_ON_EXTRACT_DATASOURCE,
                    "errors.forbidden.detail.workbook.extract_creation_on_extract", workbook
                );
            }
            else
            {
                int workbookId = workbook.getId();
                IBackgroundJob job = m_extractCreationService
                        .createExtractsForWorkbookForRestAPI(
                                authUser, workbookId, datasourceLuids, includeAll,
                                encrypt);

                // A null job means the service queued nothing, which this method reports as a
                // possible duplicate request.
                if (job == null)
                {
                    throw new BadRequestRestException(
                        "Cannot create extract for workbook, may be duplicate",
                        RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_DUPLICATE,
                        "errors.forbidden.detail.workbook.extract_creation_duplicate", workbookLuid
                    );
                }
                return ViewModelObjectFactory.createExtractCreationJobResponse(job, workbook);
            }
        }
        catch (FeatureNotEnabledException | PermissionDeniedException | UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.EXTRACT_CREATION_FORBIDDEN,
                    "errors.forbidden.detail.workbook.extract_creation_forbidden",
                    exc, authUser.getName(), workbookLuid);
        }
        catch (RestException exc)
        {
            // This catch must stay ahead of catch (Exception). Otherwise the BadRequest exceptions
            // thrown above would be rewrapped as GENERIC_EXTRACT_CREATION_ERROR and lose their
            // specific codes.
            throw exc;
        }
        catch (InvalidParameterException exc)
        {
            // Only ExtractApiErrorCode values get a dedicated REST code. Any other error code, or
            // an unlisted enum value, falls through to the generic error below.
            IErrorCode ec = exc.getErrorCode();
            if (ec instanceof ExtractApiErrorCode) {
                ExtractApiErrorCode errorCode = (ExtractApiErrorCode) ec;
                switch (errorCode) {
                    case EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.EXTRACT_ENCRYPTION_NOT_ENABLED_ON_SERVER,
                                "errors.bad_request.detail.extract_encryption_disabled", exc);
                    case TRIED_TO_CREATE_ENCRYPTED_EXTRACT_ON_SITE_WITH_DISABLED_ENCRYPTION:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.
                                        CANNOT_CREATE_ENCRYPTED_EXTRACT_WHEN_EXTRACTION_SETTINGS_DISABLED,
                                "errors.bad_request.detail.extract_encryption_not_enabled", exc);
                    case TRIED_TO_CREATE_UNENCRYPTED_EXTRACT_ON_SITE_WITH_ENFORED_ENCRYPTION:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.
                                        CANNOT_CREATE_UNENCRYPTED_EXTRACT_WHEN_EXTRACTION_SETTINGS_ENFORCED,
                                "errors.bad_request.detail.extract_encryption_enforced", exc);
                    case MUST_SPECIFY_ENCRYPT_VALUE:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.ENCRYPT_PARAMETER_REQUIRED,
                                "errors.bad_request.detail.extract.encryption_parameter_required", exc);
                    case TRIED_TO_CREATE_UNENCRYPTED_EXTRACT_WITH_OTHER_ENCRYPTED_EXTRACTS:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.
                                        CANNOT_CREATE_UNENCRYPTED_EXTRACT_MIXED_WITH_ENCRYPTED_DATASOURCE,
                                "errors.bad_request.detail.extract.unencrypted_extract_exists", exc, workbookLuid);
                    case TRIED_TO_CREATE_ENCRYPTED_EXTRACT_WITH_OTHER_UNENCRYPTED_EXTRACTS:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.
                                        CANNOT_CREATE_ENCRYPTED_EXTRACT_MIXED_WITH_UNENCRYPTED_DATASOURCE,
                                "errors.bad_request.detail.extract.encrypted_extract_exists", exc, workbookLuid);
                    case NO_VALID_DATASOURCE_TO_EXTRACT:
                        throw new BadRequestRestException(
                                RestApiErrorResponseCode.NO_VALID_DATASOURCE_TO_CREATE_EXTRACT,
                                "errors.bad_request.detail.extract.no_valid_datasource_to_create_extract", exc, workbookLuid);
                    // Leaves the switch without throwing, so control reaches the generic throw
                    // after the if.
                    default:
                        break;
                }
            }
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_EXTRACT_CREATION_ERROR,
                    "errors.bad_request.detail.generic_workbook_extract_creation_error", exc, workbookLuid);
        }
        catch (PendingExtractExistsException exc)
        {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.CANNOT_CREATE_EXTRACT_WHEN_PENDING_EXTRACT_EXISTS,
                    "errors.bad_request.detail.workbook.pending_extract_exists",
                    exc, workbookLuid
            );
        }
        catch (Exception exc)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_EXTRACT_CREATION_ERROR,
                    "errors.bad_request.detail.generic_workbook_extract_creation_error", exc, workbookLuid);
        }
    }

    /**
     * Lists the views of one workbook, optionally with total hit counts.
     */
    @Override
    public TsResponse getWorkbookViews(RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid,
                                       String includeUsageStatistics)
    {
        try
        {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);

            // Site and system admins skip the read-capability check. Everyone else needs Cap.read
            // on this workbook.
            if (!authUser.isSiteAdmin() &&
                !authUser.isSystemAdmin() &&
                !m_authorizationService.userHasCapabilityForContents(authUser.getUserId(), AuthorizableType.WORKBOOK,
                                                                     Lists.newArrayList(workbook.getId()),
                                                                     Cap.read))
            {
                String userName = authUser.getName();
                throw new ForbiddenRestException(
                        String.format("User '%s' is unauthorized to query views for workbook '%s'.", userName, workbookLuid),
                        RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.workbook.query_views",
                        userName, workbookLuid);
            }

            // This is validated only after the workbook lookup and the access check. So a missing
            // workbook gives 404 and a denied one gives 403 before a bad boolean is reported.
            Boolean includeTotalHitsCount = RestApiUtils.parseBooleanParameter(includeUsageStatistics);
            // A null result means the text was not a recognizable boolean; it yields 400
            // INVALID_PARAMETER_VALUE.
            if (includeTotalHitsCount == null)
            {
                throw new BadRequestRestException(
                        String.format("Invalid value %s for boolean type request parameter 'includeUsageStatistics'.", includeUsageStatistics),
                        RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_boolean_parameter",
                        includeUsageStatistics, "includeUsageStatistics");
            }

            SortedSet<ISearchServiceItem> views = m_workbookService.getViewsForWorkbook(authUser, workbook.getId());
            List<Integer> viewIds = views.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
            // The map stays null when statistics are not requested.
            Map<Integer, Double> totalHitsCountsMap =
                    includeTotalHitsCount ? m_usageStatsService.getTotalHitsMap(authUser, ContentType.VIEW, viewIds) : null;

            return ViewModelObjectFactory.createWorkbookViewsResponse(apiVersion, views, totalHitsCountsMap);
        }
        catch (UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.workbook.query_views", exc, authUser.getName(), workbookLuid);
        }
        catch (NotFoundException exc)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook", exc, workbookLuid);
        }
    }

    /**
     * Returns the thumbnail of one view, addressed through its parent workbook.
     */
    @Override
    public ImageData getViewPreviewImage(IAuthenticatedUser authUser, String workbookLuid, String viewLuid)
    {
        try
        {
            // The workbook is looked up as the site's service user; access is checked on the view for the caller.
            int siteId = authUser.getSiteId();
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(serviceUser, workbookLuid);
            IView view = m_restApiHelper.getView(authUser, viewLuid);

            // A view that exists but sits in another workbook is reported as not found. This keeps
            // a view from being reached through an unrelated workbook's URL.
            if (view.getWorkbookId() != workbook.getId()) {
                throw new ResourceNotFoundRestException("View ''{0}'' does not belong to workbook ''{1}''",
                        RestApiErrorResponseCode.VIEW_NOT_FOUND,
                        "errors.resource_not_found.detail.view", viewLuid);
            }

            return m_workbookService.getViewThumbnail(
                    authUser, workbook.getRepositoryUrl(), view.getSheetId()
            );
        }
        catch (RestException exc)
        {
            // Passes the REST exception above through unchanged instead of letting catch
            // (Exception) turn it into a generic preview error.
            throw exc;
        }
        catch (UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.preview_image", exc, authUser.getName(), viewLuid);
        }
        catch (NotFoundException exc)
        {
            // NotFoundException from either lookup is reported as WORKBOOK_NOT_FOUND with the
            // workbook LUID.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook", exc, workbookLuid);
        }
        catch (Exception exc)
        {
            throw new BadRequestRestException(TableauStatusCode.UNKNOWN, TableauErrorSource.System,
                    RestApiErrorResponseCode.GENERIC_QUERY_VIEW_IMAGE_PREVIEW_ERROR,
                    "errors.bad_request.detail.generic_query_view_preview_image_error", exc, viewLuid);
        }
    }

    /**
     * Returns the view's underlying data as a file, honoring the export properties.
     */
    @Override
    public File getViewData(IAuthenticatedUser authUser, String viewLuid, LanguageCode languageCode,
                            RestApiDataExportProperties exportProperties)
    {
        // The config check sits outside the try, so its Forbidden exception is never rewrapped by
        // catch (Exception).
        if(!m_app.getBool("sheet_data.enabled")) {
            throw new ForbiddenRestException("Feature is disabled",
                    RestApiErrorResponseCode.QUERY_VIEW_DATA_DISABLED,
                    "errors.forbidden.detail.view.data");
        }

        // This is computed before the try, so a failure here is not converted to a REST error by
        // the catches below.
        Date minGenerationTime = ExportUtils.getExportMinGenerationTime(m_app, exportProperties.getMaxAge());
        try
        {
            IView view = m_workbookService.getViewByLuid(authUser, viewLuid);
            return m_viewDataService.getViewData(authUser, view.getId(), exportProperties.getShowCommandString(),
                    languageCode.getLocale(), languageCode.getLanguage(), null,
                    minGenerationTime, true);
        }
        catch (UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.data",
                    exc, authUser.getName(), viewLuid);
        }
        catch (IndexOutOfBoundsException exc)
        {
            // An index out of range is treated as the view having no data and is reported as a
            // client error with OUT_OF_RANGE.
            throw new BadRequestRestException(TableauStatusCode.OUT_OF_RANGE, TableauErrorSource.Client,
                    RestApiErrorResponseCode.QUERY_VIEW_DATA_NODATA_ERROR,
                    "errors.bad_request.detail.nodata_query_view_data_error", exc, viewLuid);
        }
        catch (Exception exc)
        {
            throw new BadRequestRestException(TableauStatusCode.UNKNOWN, TableauErrorSource.System,
                    RestApiErrorResponseCode.GENERIC_QUERY_VIEW_DATA_ERROR,
                    "errors.bad_request.detail.generic_query_view_data_error", exc, viewLuid);
        }
    }

    /**
     * Lists the views visible to the user, with filtering, sorting, paging and optional hit
     * counts.
     */
    @Override
    public TsResponse getViews(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                               String includeUsageStatistics, RestApiFilterQuery filterQuery,
                               List<SortOrderClause> sortClauses, PagingParams pagingParams,
                               RestApiFieldsList fieldsList)
    {
        // Validated before the try, so an invalid value surfaces as INVALID_PARAMETER_VALUE rather
        // than a generic query error.
        Boolean includeTotalHitsCount = RestApiUtils.parseBooleanParameter(includeUsageStatistics);
        if (includeTotalHitsCount == null)
        {
            throw new BadRequestRestException(
                    String.format("Invalid value %s for boolean type request parameter 'includeUsageStatistics'.", includeUsageStatistics),
                    RestApiErrorResponseCode.INVALID_PARAMETER_VALUE, "errors.bad_request.detail.invalid_boolean_parameter",
                    includeUsageStatistics, "includeUsageStatistics");
        }

        // A missing filter query becomes an empty filter list, which applies no filtering.
        FilterParams solrFilterParams = filterQuery == null
                ? new FilterParams(Collections.emptyList())
                : filterQuery.getFilterParams();

        try
        {
            PageOfItems views = m_workbookService.getViewsForUser(
                    authUser, solrFilterParams, sortClauses, pagingParams
            );
            // This must run after the search, because it needs the total count to decide whether
            // the requested page exists. Its REST exception passes through the catch for
            // RestException below.
            RestApiUtils.verifyPagingParamsIsInBound(pagingParams, views.totalCount);
            int siteId = authUser.getSiteId();
            Map<Integer, IWorkbook> workbookIdToWorkbook = m_restApiHelper
                    .getParentWorkbookIdToWorkbookForContent(siteId, views.itemsInPage);
            Map ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, views.itemsInPage);
            List<Integer> viewIds = views.itemsInPage.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
            Map<Integer, Double> totalHitCountsMap =
                    includeTotalHitsCount ? m_usageStatsService.getTotalHitsMap(authUser, ContentType.VIEW, viewIds) : null;
            Map workbookIdToProject = null;
            Map workbookIdToContainer = null;

            // Personal space takes precedence: the workbook-to-container map is built instead of
            // the project map, and only one of the two is ever non-null.
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion))
            {
                workbookIdToContainer = m_locationService.getContentIdToContainerMap(authUser,
                        ContentType.WORKBOOK, workbookIdToWorkbook.values());
            }
            else
            {
                // Before V2_5 neither map is built, so both are passed to the response as null.
                if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_5))
                {
                    workbookIdToProject = m_restApiHelper
                            .getContentIdToProjectMap(authUser, workbookIdToWorkbook.values(), ContentType.WORKBOOK);
                }
            }
            return CoreContentTypes.createViewsResponse(apiVersion, views, workbookIdToWorkbook, ownerIdToOwner,
                    workbookIdToProject, workbookIdToContainer, pagingParams, totalHitCountsMap, fieldsList);
        }
        catch (RestException rEx)
        {
            // Keeps paging and other REST errors from being rewrapped as
            // GENERIC_QUERY_VIEWS_ERROR.
            throw rEx;
        }
        catch (SearchServiceClientException exc)
        {
            // Search-client failures get their own code, GENERIC_SEARCH_ERROR. The site LUID may
            // be an empty string when none is found for the user.
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_SEARCH_ERROR,
                    "errors.bad_request.detail.generic_query_views_error", exc, siteLuid);
        }
        catch (Exception exc)
        {
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_VIEWS_ERROR,
                    "errors.bad_request.detail.generic_query_views_error", exc, siteLuid);
        }
    }

    /**
     * Returns one view with its workbook, owner and location details, and optionally hit counts.
     */
    @Override
    public TsResponse getView(RestApiVersion apiVersion, IAuthenticatedUser authUser,
                              Boolean includeUsageStatistics, String viewLuid,
                              RestApiFieldsList fieldsList)
    {
        // Declared outside the try so the generic catch can name the view once it has been loaded.
        // It falls back to the LUID if loading failed.
        IView view = null;
        int siteId = authUser.getSiteId();
        try
        {
            view = m_workbookService.getViewByLuid(authUser, viewLuid);
            Map<Integer, Double> totalHitCountsMap = includeUsageStatistics
                    ? m_usageStatsService.getTotalHitsMap(authUser, ContentType.VIEW, Collections.singleton(view.getId()))
                    : null;
            List<IView> views = Lists.newArrayList(view);

            Map<Integer, IWorkbook> workbookIdToWorkbook = m_restApiHelper
                    .getParentWorkbookIdToWorkbookForContent(siteId, views);
            Map ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, views);
            Map workbookIdToContainerMap = null;
            Map workbookIdToProjectMap = null;

            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion))
            {
                workbookIdToContainerMap = m_locationService.getContentIdToContainerMap(authUser,
                        ContentType.WORKBOOK, workbookIdToWorkbook.values());
            }
            else
            {
                // Unlike getViews, the project map is built here for every API version whenever
                // personal space is not in use.
                workbookIdToProjectMap = m_restApiHelper
                        .getContentIdToProjectMap(authUser, workbookIdToWorkbook.values(), ContentType.WORKBOOK);
            }

            return CoreContentTypes.createViewResponse(apiVersion, view, fieldsList, totalHitCountsMap,
                    workbookIdToWorkbook, ownerIdToOwner, workbookIdToProjectMap, workbookIdToContainerMap);
        }
        catch (UserCannotSeeException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.view.query",
                    exc, authUser.getName(), viewLuid);
        }
        catch (NotFoundException exc)
        {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.view",
                    exc,
                    viewLuid);
        }
        catch (Exception exc)
        {
            // Any other failure becomes GENERIC_QUERY_VIEW_ERROR, naming the view if it was
            // already loaded.
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_VIEW_ERROR,
                    "errors.bad_request.detail.generic_query_view_error",
                    exc,
                    view != null ? view.getName() : viewLuid);
        }
    }

}
