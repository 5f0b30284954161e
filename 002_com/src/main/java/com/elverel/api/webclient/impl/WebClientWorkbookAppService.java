package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.clientxml.MobileApiVersion;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.cmp.usagestats.UsageStatsViewModelFactory;
import com.elverel.api.webclient.impl.datafreshness.WebClientDataFreshnessUtils;
import com.elverel.api.webclient.remoting.IRequestContext;
import com.elverel.api.webclient.remoting.MobileApiMethod;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DetailedViewViewModel;
import com.elverel.api.webclient.viewmodels.DetailedWorkbookViewModel;
import com.elverel.api.webclient.viewmodels.LimitedWorkbookViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.RecentlyUsedResourceViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.ViewListViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookListViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ViewUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.dataacceleration.ViewDataAccelerationViewModel;
import com.elverel.api.webclient.viewmodels.datafreshness.DataFreshnessViewModel;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentManagementService;
import com.elverel.domain.content.IRecentlyUsedResource;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.usagestats.IUsageStatsService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.dll.WorkbookMetaInfo;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Remoted web client endpoints for reading, updating and checking permissions on workbooks and
 * their views. Each method takes the requesting user and passes that user to the services. Usage
 * stats, default views and hit series are read as the site's service process user, so content
 * hidden from the requester still counts toward them.
 */
@ApiRegistry( teamAlias = "ssasContentManagement" )
@WebClientApiMethodCollection
public class WebClientWorkbookAppService
{
    private final Logger m_logger = LoggerFactory.getLogger( WebClientWorkbookAppService.class );

    /**
     * Used by getHitsTimeSeries when the caller omits a value. Together with DEFAULT_PERIODS_COUNT
     * the default covers 12 periods of 7 days, which is 84 days.
     */
    private final static int DEFAULT_DAYS_PER_PERIOD = 7;
    private final static int DEFAULT_PERIODS_COUNT = 12;

    private final IUsageStatsService m_usageStatsService;
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookService m_workbookService;
    private final IContentManagementService m_contentManagementService;
    private final ISiteService m_siteService;
    private final IUsageService m_usageService;
    private final UsageStatsViewModelFactory m_usageStatsViewModelFactory;
    private final WebClientCommon m_webClientCommon;
    private final IExtractEncryptionApiService m_extractEncryptionApiService;
    private final CommonAppService m_commonAppService;
    private final IMaterializedViewService m_materializedViewService;
    private final IFeatureActivationService m_featureActivationService;
    private final IExtractOperationService m_extractOperationService;
    private final ICachingPoliciesService m_cachingPoliciesService;
    private final ILocationService m_locationService;

    @Autowired
    public WebClientWorkbookAppService(
            final IAuthorizationService authorizationService,
            final IWorkbookService workbookService,
            final IUsageService usageService,
            final ISiteService siteService,
            final IContentManagementService contentManagementService,
            final IUsageStatsService usageStatsService,
            final UsageStatsViewModelFactory usageStatsViewModelFactory,
            final WebClientCommon webClientCommon,
            final IExtractEncryptionApiService extractEncryptionApiService,
            final CommonAppService commonAppService,
            final IMaterializedViewService materializedViewService,
            final IFeatureActivationService featureActivationService,
            final IExtractOperationService extractOperationService,
            final ICachingPoliciesService cachingPoliciesService,
            final ILocationService locationService )
    {
        m_authorizationService = authorizationService;
        m_workbookService = workbookService;
        m_usageService = usageService;
        m_siteService = siteService;
        m_usageStatsService = usageStatsService;
        m_contentManagementService = contentManagementService;
        m_usageStatsViewModelFactory = usageStatsViewModelFactory;
        m_webClientCommon = webClientCommon;
        m_extractEncryptionApiService = extractEncryptionApiService;
        m_commonAppService = commonAppService;
        m_materializedViewService = materializedViewService;
        m_featureActivationService = featureActivationService;
        m_extractOperationService = extractOperationService;
        m_cachingPoliciesService = cachingPoliciesService;
        m_locationService = locationService;
    }

    /**
     * Gets a collection of workbooks
     *
     * @param user        user making the request
     * @param pagingParams paging parameters
     * @param filterParams filter parameters
     * @param sortOrderClauses sort order clauses
     * @param statParams  names of the stat fields to compute maximums for
     * @return Returns a collection of workbooks
     * @throws Exception
     */
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented("api.webClient.getWorkbooks")
    public WorkbookListViewModel getWorkbooks(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "page", required = false ) final PagingParams pagingParams,
            @PayloadParameter( value = "filter", required = false ) FilterParams filterParams,
            @PayloadParameter( value = "order", required = false ) final List<SortOrderClause> sortOrderClauses,
            @PayloadParameter( value = "statFields", required = false ) final List<String> statParams ) throws Exception
    {
        // We have patterns where we use recently viewed to populate another query.
        // The filter parameters in this case are the ones from the request.
        filterParams = m_webClientCommon.rewriteFilterParamsRecentlyUsedFilter(
              user,
              filterParams,
              ContentType.WORKBOOK );

        // When UseCollectionsFavorites is enabled the isFavorites filter clause should be capitalized.
        if( m_featureActivationService.isFeatureActive( "UseCollectionsFavorites", user.getSiteId() ) )
        {
            // This rewrites the clause inside filterParams in place and its result is not used. It
            // must run before the params are mapped below, or the rewrite would not reach the
            // query.
            m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(
                    user,
                    filterParams,
                    ContentType.WORKBOOK );
        }

        // The order of these steps matters. The recently-used and favorites rewrites above change
        // the web-client params before mapping. Each later translation then works on the output of
        // the one before it. The stats query and the page query both use the final result, so
        // their filters match.
        com.elverel.domain.FilterParams transformedFilterParams = m_commonAppService
                .transformDatasourceIdInFilterParams(ObjectMapper.mapFilterParams( filterParams ));
            transformedFilterParams = m_webClientCommon.translateWorkbookFilterParams( transformedFilterParams );
        transformedFilterParams =
                m_materializedViewService.translateAccelerationStatusFilterClause( transformedFilterParams );

        // Stays an empty map, not null, when no stat fields are requested.
        Map<String, Long> statsMap = Maps.newHashMap();

        if ( statParams != null )
            statsMap = m_workbookService.getWorkbookMaxStatsMap(user, transformedFilterParams, statParams );

        PageOfItems<IWorkbook> workbooksPage =
                m_workbookService.getWorkbooksForUser( user, transformedFilterParams,
                        ObjectMapper.mapSortOrderClauses( sortOrderClauses ),
                        ObjectMapper.mapPagingParams( pagingParams ) );

        // An empty page still reports totalCount and moreItems. Every list in the model is null,
        // and all further lookups are skipped.
        if ( workbooksPage.itemsInPage.size() == 0 )
        {
            return new WorkbookListViewModel( workbooksPage.totalCount, workbooksPage.moreItems,
                    null,
                    null,
                    null,
                    null,
                    null, null );
        }

        // A set, because the owner and the last modifier are often the same user and each user
        // model is wanted once. workbookIds stays a list in page order.
        Set<Integer> ownerAndModifiedByIds = new HashSet<>();
        List<Integer> workbookIds = new ArrayList<>();
        for ( IWorkbook workbook : workbooksPage.itemsInPage )
        {
            workbookIds.add( workbook.getId() );
            ownerAndModifiedByIds.add( workbook.getOwnerId() );
            ownerAndModifiedByIds.add( workbook.getModifiedByUserId() );
        }

        // In this case let the "view as" user be the service process.
        // We want all workbooks so that we can set the default view for each.
        // The default view may not be visible to the user.
        // But we want to know which is the default view even so.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Read as the service process user, so each workbook's default view is found even when the
        // requester cannot see it. The requester's own visibility applies only when view models
        // are built below.
        Map<Integer, IView> defaultViews = m_workbookService.getDefaultViewsForWorkbooks(
            serviceProcessUser,
                workbookIds,
                true );

        // Usage is gathered as the service process user so that views hidden from the requester
        // still count.
        Map workbooksUsageViewModels = m_usageStatsViewModelFactory.getWorkbooksUsageViewModels( serviceProcessUser,
                workbooksPage.itemsInPage );

        ISite site = m_siteService.getSite( user, user.getSiteId() );
        List workbookViewModels = m_webClientCommon.createWorkbookViewModelsFromWorkbooks(
              user,
              workbooksPage.itemsInPage,
              site.getPrefix(),
              defaultViews,
              workbooksUsageViewModels );

        List<UserViewModel> userViewModels =
                m_webClientCommon.getUserViewModels( user, ownerAndModifiedByIds );

        List<ProjectNameViewModel> projectNameViewModels =
                m_webClientCommon.createProjectNameViewModelsFromContentIds( user, ContentType.WORKBOOK, workbookIds );

        // Only favorites that appear on this page are returned, not the user's whole favorite set.
        Set<Integer> favorites = getFavoriteWorkbookIds( user, workbooksPage.itemsInPage );

        // Only retrieve container information when personal space is enabled.
        Collection containerViewModels = null;
        if( m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId()))
        {
            containerViewModels =
                m_webClientCommon.createContainerViewModelsFromContentItems(
                        user,
                        ContentType.WORKBOOK,
                        workbooksPage.itemsInPage);
        };

        return new WorkbookListViewModel( workbooksPage.totalCount, workbooksPage.moreItems,
                workbookViewModels,
                userViewModels,
                projectNameViewModels,
                favorites,
                statsMap,
                containerViewModels );
    }

    @RemotedMethod
    @Instrumented("api.webClient.getWorkbook")
    public DetailedWorkbookViewModel getWorkbook(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "id", required = true ) final String id,
            @PayloadParameter( value = "daysInTimeSeriesPeriod", required = false ) final Integer daysInTimeSeriesPeriod,
            @PayloadParameter( value = "timeSeriesPeriodsCount", required = false ) final Integer timeSeriesPeriodsCount )
    {
        // The id arrives as a string in the payload and is parsed before any lookup.
        int workbookId = UtilMethods.fromString( id );
        // The workbook is read as the requester, unlike the usage stats further down.
        IWorkbook workbook = m_workbookService.getWorkbook( user, workbookId );

        List<UserViewModel> userViewModels =
                m_webClientCommon.getUserViewModels( user, Lists.newArrayList( workbook.getOwnerId(),
                        workbook.getModifiedByUserId() ) );

        UserViewModel ownerViewModel = null;
        UserViewModel modifiedByUserViewModel = null;

        // An empty list leaves both models null. The models are matched by comparing their string
        // ids with the string form of the owner id and the modifier id.
        if ( userViewModels.size() > 0 )
        {
            ownerViewModel =
                    userViewModels.stream().filter( u -> u.getId().equals( Integer.toString( workbook.getOwnerId() ) ) ).findFirst().orElse( null );

            modifiedByUserViewModel =
                    userViewModels.stream().filter( u -> u.getId().equals( Integer.toString( workbook.getModifiedByUserId() ) ) ).findFirst().orElse( null );
        }

        List<ProjectNameViewModel> projectNameViewModels =
                m_webClientCommon.createProjectNameViewModelsFromContentIds( user, ContentType.WORKBOOK, Lists.newArrayList( workbook.getId() ) );

        ProjectNameViewModel projectNameViewModel = null;

        // Only one content id was sent, so at most the first entry is used. An empty list leaves
        // the project null.
        if ( projectNameViewModels.size() > 0 )
        {
            projectNameViewModel = projectNameViewModels.get( 0 );
        }

        // This is a set with at most this workbook's id, so it reduces to a single boolean below.
        Set<Integer> favorites = getFavoriteWorkbookIds( user, Lists.newArrayList( workbook ) );
        // Null when the user may not author any view of this workbook. The same value gates
        // LAUNCH_WEB_AUTHORING in getWorkbookActions.
        String editableViewSheetId = getEditableViewSheetId( user, workbook.getId() );

        ISite site = m_siteService.getSite( user, user.getSiteId() );

        List<Long> hitsTimeSeries = null;

        // Let the service process get the usage stats so that we don't have permission issues.
        // The authentiated user may not be able to view all views in the workbook or workbook itself.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // View ids are gathered as the service process user, so the hit series covers views the
        // requester cannot see.
        List<Integer> viewIds = m_workbookService
                .getViewIdsForInternalOperation(
                        serviceProcessUser,
                        Collections.singletonList( workbook.getId() ),
                        -1,
                        Integer.MAX_VALUE );

        hitsTimeSeries = getHitsTimeSeries( serviceProcessUser, viewIds, daysInTimeSeriesPeriod, timeSeriesPeriodsCount );

        // An empty string, not null, when the requester cannot see the default view.
        String thumbnailId = getDefaultViewThumbnailId( user, workbook.getId() );

        return new DetailedWorkbookViewModel( workbook, ownerViewModel, modifiedByUserViewModel,
                projectNameViewModel, favorites.contains( workbook.getId() ), editableViewSheetId, thumbnailId,
                site.getPrefix(), hitsTimeSeries,
                m_webClientCommon.findExtractDraftId(user.getUserId(), workbookId, workbook.getRevision()));
    }

    /**
     * Gets a data freshness policy for the requested workbook.
     *
     * @param user     user making the request
     * @param id       the ID of the workbook being requested
     * @return Returns the workbook's data freshness policy
     */
    @RemotedMethod
    @Instrumented( "api.webClient.getWorkbookDataFreshnessPolicy" )
    public DataFreshnessViewModel getWorkbookDataFreshnessPolicy(
        final IAuthenticatedUser user,
        @PayloadParameter( value = "id", required = true ) final String id )
    {
        int workbookId = UtilMethods.fromString( id );
        // The returned workbook is not used. Only the call itself matters, so an exception it
        // throws stops the method before the policy is read.
        m_workbookService.getWorkbook( user, workbookId );
        return WebClientDataFreshnessUtils.getDataFreshnessViewModel( user, m_cachingPoliciesService, workbookId );
    }

    @RemotedMethod
    @Instrumented("api.webClient.getWorkbookActions")
    public Map<String, Boolean> getWorkbookActions(
            final IRequestContext requestContext,
            final IAuthenticatedUser user,
            @PayloadParameter("id") final String id )
    {
        int workbookId = UtilMethods.fromString(id);
        Map<String, Boolean> actionsMap = Maps.newHashMap();
        // The encryption service adjusts permissionMap in place. It must do so before the map is
        // turned into string keys below, or its changes would be lost.
        Map<ContentAction, Boolean> permissionMap = m_workbookService.getWorkbookActions( user, workbookId );
        m_extractEncryptionApiService.updateWorkbookActionAvailability( workbookId, permissionMap, user );
        for ( Map.Entry< ContentAction, Boolean > entry : permissionMap.entrySet() )
        {
            actionsMap.put( ContentActionsHelper.getContentActionString( entry.getKey() ), entry.getValue() );
        }
        // These three steps run after the base permissions are copied, since each reads or
        // overwrites entries in actionsMap. Launch authoring and data freshness can only turn an
        // existing true into false. Connected experience adds or sets its own key.
        addLaunchAuthoring(user, workbookId, actionsMap);
        addConnectedExperience( requestContext, user, workbookId, actionsMap, ContentType.WORKBOOK );
        addDataFreshness( user, workbookId, actionsMap );
        return actionsMap;
    }

    /**
     * Checks whether the data freshness setting should be hidden or not
     *
     * @param user            user making the request
     * @param workbookId       the ID of the workbook in context
     * @param actionsMap      hashmap of content actions
     */
    private void addDataFreshness( final IAuthenticatedUser user, final int workbookId, final Map<String, Boolean> actionsMap )
    {
        String editDataFreshnessAction = ContentActionsHelper.getContentActionString(ContentAction.EDIT_DATA_FRESHNESS);
        // Boolean.TRUE.equals treats a missing or null entry as false. In that case the caching
        // service is never asked and the entry is left as it was.
        if( Boolean.TRUE.equals(actionsMap.get( editDataFreshnessAction )))
        {
            boolean canSetDataFreshness = !m_cachingPoliciesService.shouldHideDataFreshnessSetting( user, workbookId );
            // Can only change true to false. A permission that was not granted is never turned on
            // here.
            actionsMap.put( editDataFreshnessAction, canSetDataFreshness );
        }
    }

    /**
     * Checks whether the authoring workflow exists for the workbook and can be performed
     *
     * @param user            user making the request
     * @param workbookId       the ID of the workbook in context
     * @param actionsMap      hashmap of content actions
     */
    private void addLaunchAuthoring(final IAuthenticatedUser user, final int workbookId, final Map<String, Boolean> actionsMap)
    {
        String launchWebAuthoringAction = ContentActionsHelper.getContentActionString(ContentAction.LAUNCH_WEB_AUTHORING);
        // Only a granted authoring permission is checked further. A false or absent entry is left
        // untouched.
        if ( Boolean.TRUE.equals( actionsMap.get( launchWebAuthoringAction ) ) )
        {
            String sheetId = getEditableViewSheetId( user, workbookId );
            // A null sheet id means no view in the workbook is editable by this user, so the
            // permission is withdrawn even though the workbook allows it.
            if( sheetId == null )
            {
                actionsMap.put(
                        ContentActionsHelper.getContentActionString(
                                ContentAction.LAUNCH_WEB_AUTHORING ), false );
            }
        }
    }

    /**
     * Checks whether the connected experience can be launched for the content in context. If the feature is turned on,
     * adds the connected experience content action to the existing actions map.
     *
     * @param requestContext  The request context, providing user agent and mobile info.
     * @param user            user making the request
     * @param contentId       the ID of the content in context
     * @param actionsMap      hashmap of content actions
     * @param contentType     content type is either workbook or view
     */
    private void addConnectedExperience( final IRequestContext requestContext, final IAuthenticatedUser user, final int contentId, final Map<String, Boolean> actionsMap,
                                      final ContentType contentType)
    {
        // feature flag
        if( !m_featureActivationService.isFeatureActive( "ConnectedExperience" ) )
        {
            return;
        }
        String userAgent = requestContext.getUserAgent();
        boolean isMobile = requestContext.getIsMobileRequest();

        boolean allowConnectedExperience = false;

        String connectedExperienceAction =
                ContentActionsHelper.getContentActionString( ContentAction.LAUNCH_CONNECTED_EXPERIENCE );

        // Disallow connected experience in personal space
        if( isContentInPersonalSpace( user, contentId, contentType ))
        {
            actionsMap.put( connectedExperienceAction, false );
            return;
        }

        switch ( contentType )
        {
            case VIEW:
                allowConnectedExperience =
                        m_workbookService.isConnectedExperienceAllowedForView( user, contentId, userAgent, isMobile );
                break;
            case WORKBOOK:
                allowConnectedExperience =
                        m_workbookService.isConnectedExperienceAllowedForWorkbook( user, contentId, false, userAgent, isMobile );
                break;
            // Only VIEW and WORKBOOK are handled. Any other type fails the whole actions request.
            default:
                throw new InvalidParameterException( CommonErrorCode.UNEXPECTED_PARAMETER_VALUE );
        }
        actionsMap.put( connectedExperienceAction, allowConnectedExperience );
    }

    private boolean isContentInPersonalSpace(final IAuthenticatedUser user, final int contentId, final ContentType contentType )
    {
        // With PersonalSpace inactive for the site, no content counts as being in personal space,
        // and the location service is never called.
        if( !m_featureActivationService.isFeatureActive( "PersonalSpace", user.getSiteId()))
        {
            return false;
        }

        ContentParams contentParams = null;
        // For view content we need to find the workbookId for determining the container
        switch ( contentType )
        {
            case VIEW:
                // A view has no container of its own. It is placed by its workbook, so the
                // workbook id is looked up first.
                int workbookId = m_workbookService.findViewById( user, contentId).getWorkbookId();
                contentParams = new ContentParams( workbookId, ContentType.WORKBOOK );
                break;
            case WORKBOOK:
                contentParams = new ContentParams( contentId, contentType );
                break;
            default:
                throw new InvalidParameterException( CommonErrorCode.UNEXPECTED_PARAMETER_VALUE );
        }

        // Get the container info
        ContainerType containerType =
                m_locationService.getContainerTypeForContent(
                        user.getSiteId(),
                        contentParams );

        if( containerType == ContainerType.PERSONAL_SPACE )
        {
            return true;
        }

        return false;
    }

    /**
     * Update the ProjectId for each workbook id
     *
     * @param projectId             String projectId
     * @return BatchedActionResultViewModel batchResult
     */
    @RemotedMethod
    @Instrumented("api.webClient.moveWorkbooksToProject")
    public BatchedVoidActionResultViewModel moveWorkbooksToProject(
            final IAuthenticatedUser user,
            @PayloadParameter(value = "projectId", required = true) final String projectId,
            @PayloadParameter(value = "ids", required = true) final List<String> ids)
    {
        // Parsed once, before the batch. A bad project id fails the whole call instead of failing
        // each item.
        final int targetProjectId = UtilMethods.fromString( projectId );
        return ForEachTargetById.execute( id -> m_workbookService.moveWorkbook( user, id , targetProjectId, null ), ids );
    }

    /**
     * Sets the name for a workbook.
     * @param user          user making the request
     * @param idString      The workbook identifier
     * @param newName       The name of the workbook
     */
    @RemotedMethod
    @Instrumented("api.webClient.renameWorkbook")
    public void renameWorkbook(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "id" ) final String idString,
            @PayloadParameter( value = "name" ) final String newName )
    {
        m_workbookService.setWorkbookName( user, UtilMethods.fromString( idString ), newName );
    }

    /**
     * Deletes workbooks matching identifiers.
     * @param user          user making the request
     * @param ids           The workbooks to delete
     * @return              remoting result model
     */
    @RemotedMethod
    @Instrumented( "api.webClient.deleteWorkbooks" )
    public BatchedVoidActionResultViewModel deleteWorkbooks( final IAuthenticatedUser user,
                                                             @PayloadParameter( value = "ids", required = true ) final List<String> ids)
    {
        return ForEachTargetById.execute( id -> m_workbookService.deleteWorkbook( user, id ), ids );
    }

    /**
     * Adds tags to workbooks
     * @param user              user making the request
     * @param ids               List of workbook object ids that tags must be applied to
     * @param tags              List of tag names to add for the workbooks
     * @return BatchedActionResultViewModel batchResult
     */
    @ApiRegistry(
        teamAlias = "stylish",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = {
            "postgres"
        },
        supports = {
            "Tags"
        }
    )
    @RemotedMethod
    @Instrumented( "api.webClient.addTagsToWorkbooks" )
    public BatchedVoidActionResultViewModel addTagsToWorkbooks( final IAuthenticatedUser user,
        @PayloadParameter( "ids" ) final List<String> ids,
        @PayloadParameter( "tags" ) final List<String> tags )
    {
        // Duplicate tag names collapse, and the same set is reused for every id in the batch.
        final Set<String> tagNames = Sets.newHashSet( tags );

        return ForEachTargetById.execute( id -> m_workbookService.addWorkbookTags( user, id, tagNames ), ids );
    }

    /**
     * Remove tags from workbooks
     * @param user              user making the request
     * @param ids               List of workbook object ids that tags must be removed from
     * @param tags              List of tag names to remove from the workbooks
     * @return BatchedActionResultViewModel batchResult
     */
    @ApiRegistry(
        teamAlias = "stylish",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = {
            "postgres"
        },
        supports = {
            "Tags"
        }
    )
    @RemotedMethod
    @Instrumented( "api.webClient.removeTagsFromWorkbooks" )
    public BatchedVoidActionResultViewModel removeTagsFromWorkbooks( final IAuthenticatedUser user,
        @PayloadParameter( "ids" ) final List<String> ids,
        @PayloadParameter( "tags" ) final List<String> tags )
    {
        final Set<String> tagNames = Sets.newHashSet( tags );

        return ForEachTargetById.execute( id -> m_workbookService.removeWorkbookTags( user, id, tagNames ), ids );
    }

    /**
     * Sets the workbook description.
     * @param user user making the request
     * @param id The workbook ID
     * @param description The description
     */
    @RemotedMethod
    @Instrumented("api.webClient.setWorkbookDescription")
    public void setWorkbookDescription( final IAuthenticatedUser user,
                                        @PayloadParameter( value = "id", required = true ) final String id,
                                        @PayloadParameter( value = "description", required = false ) String description )
    {
        final int workbookId = UtilMethods.fromString( id );
        // Null and empty input are both stored as the empty string.
        description = StringUtils.defaultIfEmpty( description, "" );
        m_workbookService.setWorkbookDescription( user, workbookId, description );
    }

    /**
     * Sets the owner for a list of workbooks
     * @param user user making the request
     * @param ownerId ownerId to set
     * @param ids workbook IDs
     * @return BatchedActionResultViewModel batchResult
     */
    @RemotedMethod
    @Instrumented( "api.webClient.setWorkbooksOwner" )
    public BatchedVoidActionResultViewModel setWorkbooksOwner(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "ownerId", required = true ) final String ownerId,
            @PayloadParameter( value = "ids", required = true ) final List<String> ids )
    {
        // Parsed once, before the batch, so a bad owner id fails the whole call rather than each
        // item.
        final int targetOwnerId = UtilMethods.fromString( ownerId );
        return ForEachTargetById.execute( id -> m_workbookService.setWorkbookOwner( user, id, targetOwnerId ), ids );
    }

    /**
     * Sets the display tabs value for a list of workbooks
     * @param user user making the request
     * @param ids workbook IDs
     * @param displayTabs new workbook display tabs value
     * @return BatchedActionResultViewModel batchResult
     */
    @RemotedMethod
    @Instrumented( "api.webClient.setDisplayTabs" )
    public BatchedVoidActionResultViewModel setDisplayTabs(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "ids", required = true ) final List<String> ids,
            @PayloadParameter( value = "displayTabs", required = true ) final boolean displayTabs)
    {
        // Ids are kept as strings because the batch helper takes strings. Removal below matches
        // Integer.toString of each workbook id, so only ids sent in that plain decimal form can be
        // dropped.
        Set<String> workbooksToChangeTabs = Sets.newHashSet(ids);

        // Keep only the ids of the workbooks that actually need to change state.
        List<Integer> workbookIds = WebClientAppUtils.fromListOfStrings( ids );
        // Read as the service process user without a site id, so this filter sees workbooks
        // regardless of what the requester can see. Ids that match no workbook stay in the set and
        // still go to the batch.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        Collection<IWorkbook> workbooks = m_workbookService.getWorkbooksForIds( serviceUser, workbookIds );

        // Workbooks already in the requested state are dropped, so they skip the permission
        // reassignment and the update.
        workbooks.stream().filter( wb -> wb.getDisplayTabs() == displayTabs )
                .forEach( wb -> workbooksToChangeTabs.remove( Integer.toString( wb.getId() ) ) );

        // The set has no defined order, so the batch processes ids in arbitrary order.
        List<String> workbookIdsAsStr = Lists.newArrayList( workbooksToChangeTabs );

        return ForEachTargetById.execute( id -> {

            ContentParams workbookParams = new ContentParams( id, ContentType.WORKBOOK );
            IContainer workbookContainer =
                m_locationService.getContainerForContent( user, workbookParams );

            // Permissions are not reassigned for workbooks in personal space.
            if( !displayTabs &&
                workbookContainer != null &&
                workbookContainer.getContainerType() != ContainerType.PERSONAL_SPACE)
            {
                // The change callback does nothing. Only the reassignment itself is wanted here.
                m_contentManagementService.assignPermissionsToContents(
                    user, id, ContentType.WORKBOOK, false, changedContent -> {} );
            }
            m_workbookService.setDisplayTabs( user, id, displayTabs );
            }, workbookIdsAsStr );
    }

    /**
     * Gets a collection of views
     *
     * @param user        user making the request
     * @param filterParams filter parameters
     * @param sortOrderClauses sort order clauses
     * @param pagingParams paging parameters
     * @param statParams  names of the stat fields to compute maximums for
     * @return Returns a collection of views
     * @throws Exception
     */
    @MobileApiMethod(startVersion = MobileApiVersion.V1_0)
    @RemotedMethod
    @Instrumented("api.webClient.getViews")
    public ViewListViewModel getViews(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "filter", required = false ) final FilterParams filterParams,
            @PayloadParameter( value = "order", required = false ) final List<SortOrderClause> sortOrderClauses,
            @PayloadParameter( value = "page", required = false ) final PagingParams pagingParams,
            @PayloadParameter( value = "statFields", required = false ) final List<String> statParams ) throws Exception
    {
        // This is an alias, not a copy. The rewrites below change the request's own FilterParams
        // object in place.
        FilterParams internalFilterParams = filterParams;

        // This call is special - we will have a filter request of recently used AND an
        // internal query of all views for recently used.  Have to get recently used
        // and still get the filter to look at the request filter params.
        List<IRecentlyUsedResource> recentViews = new ArrayList<>();

        // recentViews stays an empty list when the filter has no recently-used clause. In that
        // case the recents in the model are empty rather than null.
        FilterClause recentlyUsedFilterClause = ObjectMapper.getRecentlyUsedFilterClause( internalFilterParams );
        if ( recentlyUsedFilterClause != null )
        {
            recentViews = m_usageService.getRecentlyUsedResourcesOfTypes(
                    user,
                    Collections.singleton( ContentType.VIEW ) );
            List<Integer> recentObjectIds = recentViews.stream().map( IRecentlyUsedResource::getResourceId ).collect
                    ( Collectors.toList() );
            // The recently-used clause is replaced by an id-in clause over the user's recent
            // views. The same list is also returned as recentsViewModels, so the filter and the
            // recents agree.
            ObjectMapper.rewriteFilterClauseWithIdsInClause( recentObjectIds, recentlyUsedFilterClause, internalFilterParams );
        }

        // When UseCollectionsFavorites is enabled the isFavorites filter clause should be capitalized.
        if( m_featureActivationService.isFeatureActive( "UseCollectionsFavorites", user.getSiteId() ) )
        {
            m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(
                    user,
                    internalFilterParams,
                    ContentType.VIEW );
        }

        Map<String, Long> statsMap = Maps.newHashMap();

        // Unlike getWorkbooks, the mapped params get no datasource or acceleration translation.
        // The stats query and the page query each map the same params separately.
        if ( statParams != null )
            statsMap = m_workbookService.getViewMaxStatsMap(user, ObjectMapper.mapFilterParams( internalFilterParams ), statParams );

       PageOfItems<IView> viewsPage =
                m_workbookService.getViewsForUserSite( user,
                        ObjectMapper.mapFilterParams( internalFilterParams ),
                        ObjectMapper.mapSortOrderClauses( sortOrderClauses ),
                        ObjectMapper.mapPagingParams( pagingParams ) );

        // An empty page returns null for every list, including recents that may already have been
        // fetched.
        if ( viewsPage.itemsInPage.size() == 0 )
        {
            return new ViewListViewModel( viewsPage.totalCount, viewsPage.moreItems,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null, null, null );
        }

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        Map<Integer, ViewUsageInfoViewModel> usageInfoViewModels = m_usageStatsViewModelFactory.getViewsUsageViewModels( serviceProcessUser, viewsPage.itemsInPage );

        // These two collections are filled by createViewViewModelsFromViews. They must be
        // populated before the workbook, user and project lookups below read them.
        List<Integer> viewIds = new ArrayList<>();
        Set<Integer> ownerIds = new HashSet<>();

        List<ViewViewModel> viewViewModels =
                createViewViewModelsFromViews( viewsPage, viewIds, ownerIds, usageInfoViewModels );

        List<LimitedWorkbookViewModel> limitedWorkbookViewModels =
                createLimitedWorkbookViewModelsFromViewIds( user, viewIds );

        List<UserViewModel> userViewModels =
                m_webClientCommon.getUserViewModels( user, ownerIds );
        List<ProjectNameViewModel> projectNameViewModels;

        // When RefactorProject is enabled the getProjectsForContents should use workbook
        // since we are going to only return the project name for a workbook.
        if( m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) )
        {
            // One entry per view, so a workbook with several views on the page appears several
            // times.
            List<Integer> workbookIds = viewsPage.itemsInPage.stream()
                    .map( view -> view.getWorkbookId() )
                    .collect( Collectors.toList() );
            projectNameViewModels =
                    m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.WORKBOOK, workbookIds);
        }
        else
        {
            projectNameViewModels =
                m_webClientCommon.createProjectNameViewModelsFromContentIds( user, ContentType.VIEW, viewIds );
        }

        Set<Integer> favorites = getFavoriteViewIds( user, viewsPage.itemsInPage );

        List<RecentlyUsedResourceViewModel> recentsViewModels =
                recentViews.stream().map( RecentlyUsedResourceViewModel::new ).collect( Collectors.toList() );

        // Only retrieve container information when personal space is enabled.
        Collection containerViewModels = null;
        if( m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId()))
        {
                containerViewModels =
                        m_webClientCommon.createContainerViewModelsFromContentItems(
                                                                        user,
                                                                        ContentType.VIEW,
                                                                        viewsPage.itemsInPage);
        };

        // Only retrieve materialized view information if workbook acceleration flag is on
        List<ViewDataAccelerationViewModel> viewAccelerationViewModels = null;

        // A set removes repeated ids before the materialized view lookup. The list stays null
        // while the flag is off.
        if ( m_featureActivationService.isFeatureActive( "WorkbookAccelerationUIEnabled", user.getSiteId() ) )
        {
            Set<Integer> viewIdSet = new HashSet<>( viewIds );
            viewAccelerationViewModels = createViewDataAccelerationViewModels( viewIdSet );
        }

        return new ViewListViewModel( viewsPage.totalCount, viewsPage.moreItems,
                viewViewModels,
                limitedWorkbookViewModels,
                userViewModels,
                projectNameViewModels,
                favorites,
                statsMap,
                recentsViewModels,
                containerViewModels,
                viewAccelerationViewModels);
    }

    /**
     * Create the corresponding view acceleration view models for the provided view ids
     * @param viewIds View ids to create ViewDataAccelerationViewModel from
     * @return List of corresponding view data acceleration view models
     */
    private List<ViewDataAccelerationViewModel> createViewDataAccelerationViewModels(
                    final Set<Integer> viewIds )
    {
        List<ViewDataAccelerationViewModel> viewAccelerationViewModels = new ArrayList<>();
        // A failure here is logged and does not fail the page. Any models added before the
        // exception remain in the returned list.
        try
        {
            m_materializedViewService.findAllowedAccelerationStateInfoForViews( viewIds )
                    .forEach( accInfo -> viewAccelerationViewModels.add( new ViewDataAccelerationViewModel(
                            accInfo.getViewId(),
                            accInfo.getAccelerationState().value(),
                            !accInfo.isDisallowed() ) ) );
        }
        catch ( final Exception ex )
        {
            m_logger.error(
                "tableau-materialized-views: unable to get acceleration info for {}", viewIds, ex );
        }
        return viewAccelerationViewModels;
    }

    @RemotedMethod
    @Instrumented("api.webClient.getView")
    public DetailedViewViewModel getView(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "id", required = true ) final String id ,
            @PayloadParameter( value = "daysInTimeSeriesPeriod", required = false ) final Integer daysInTimeSeriesPeriod,
            @PayloadParameter( value = "timeSeriesPeriodsCount", required = false ) final Integer timeSeriesPeriodsCount )
    {
        int viewId = UtilMethods.fromString( id );
        IView view = m_workbookService.getViewById( user, viewId );
        // The id and path endpoints both resolve an IView as the requester, then share one
        // builder.
        return getView( user, view, daysInTimeSeriesPeriod, timeSeriesPeriodsCount );
    }

    @RemotedMethod
    @Instrumented("api.webClient.getViewByPath")
    public DetailedViewViewModel getViewByPath(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "path", required = true ) final String path,
            @PayloadParameter( value = "daysInTimeSeriesPeriod", required = false ) final Integer daysInTimeSeriesPeriod,
            @PayloadParameter( value = "timeSeriesPeriodsCount", required = false ) final Integer timeSeriesPeriodsCount )
    {
        IView view = m_workbookService.getViewByPath( user, path );
        return getView( user, view, daysInTimeSeriesPeriod, timeSeriesPeriodsCount );
    }

    private DetailedViewViewModel getView( final IAuthenticatedUser user, final IView view, final Integer daysInTimeSeriesPeriod, final Integer timeSeriesPeriodsCount )
    {
        List<LimitedWorkbookViewModel> limitedWorkbookViewModels =
                createLimitedWorkbookViewModelsFromViewIds( user, Lists.newArrayList( view.getId() ) );

        // Only one view id was sent, so the first entry or null is used.
        LimitedWorkbookViewModel limitedWorkbookViewModel =
                limitedWorkbookViewModels.size() > 0 ? limitedWorkbookViewModels.get( 0 ) : null;

        List<UserViewModel> userViewModels =
                m_webClientCommon.getUserViewModels( user, Lists.newArrayList( view.getOwnerId() ) );

        // Only the owner is looked up, so the list holds at most one model.
        UserViewModel userViewModel =
                userViewModels.size() > 0 ? userViewModels.get( 0 ) : null;

        List<ProjectNameViewModel> projectNameViewModels;

        // When RefactorProject is enabled the getProjectsForContents should use workbook
        // since we are going to only return the project name for a workbook.
        if( m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) )
        {
            projectNameViewModels =
                    m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.WORKBOOK, Lists.newArrayList( view.getWorkbookId() ));
        }
        else
        {
            projectNameViewModels =
                    m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.VIEW, Lists.newArrayList( view.getId() ));
        }

        ProjectNameViewModel projectNameViewModel =
                projectNameViewModels.size() > 0 ? projectNameViewModels.get( 0 ) : null;

        Set<Integer> favorites = getFavoriteViewIds( user, Lists.newArrayList( view ) );

        ISite site = m_siteService.getSite( user, user.getSiteId() );

        List<Long> hitsTimeSeries = null;

        // Let the service process get the usage stats so that we don't have permission issues.
        // The authentiated user may not be able to view all views in the workbook or workbook itself.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Hits are read as the service process user for this one view, using the same defaults as
        // getWorkbook.
        hitsTimeSeries = getHitsTimeSeries( serviceProcessUser, Collections.singletonList( view.getId() ), daysInTimeSeriesPeriod, timeSeriesPeriodsCount );

        return new DetailedViewViewModel( view, limitedWorkbookViewModel, userViewModel, projectNameViewModel,
                favorites.contains( view.getId() ), site.getPrefix(), hitsTimeSeries );
    }


    @RemotedMethod
    @Instrumented("api.webClient.getViewActions")
    public Map<String, Boolean> getViewActions(
            final IRequestContext requestContext,
            final IAuthenticatedUser user,
            @PayloadParameter("id") final String id )
    {
        int viewId = UtilMethods.fromString(id);
        Map<String, Boolean> actionsMap = Maps.newHashMap();
        Map<ContentAction, Boolean> permissionMap = m_workbookService.getViewActions( user, viewId );
        // The materialized view service adjusts permissionMap in place, before it is copied into
        // string keys.
        m_materializedViewService.allowDataAccelerationActions(user, permissionMap, viewId);
        for ( Map.Entry< ContentAction, Boolean > entry : permissionMap.entrySet() )
        {
            actionsMap.put( ContentActionsHelper.getContentActionString( entry.getKey() ), entry.getValue() );
        }
        // Views get only the connected experience adjustment. The authoring and data freshness
        // checks done for workbooks are not applied here.
        addConnectedExperience( requestContext, user, viewId, actionsMap, ContentType.VIEW );
        return actionsMap;
    }

    /**
     * Sets the user friendly name for a view.
     * @param user          user making the request
     * @param idString      The view identifier
     * @param newName       The name of the view
     */
    @RemotedMethod (featureFlag = "RenameViews")
    @Instrumented("api.webClient.renameView")
    public void renameView(
            final IAuthenticatedUser user,
            @PayloadParameter( value = "id" ) final String idString,
            @PayloadParameter( value = "name" ) final String newName )
    {
        m_workbookService.setViewName( user, UtilMethods.fromString( idString ), newName );
    }

    /**
     * Hides views matching identifiers.
     * @param user          user making the request
     * @param ids           The views to hide
     * @return              remoting result model
     */
    @RemotedMethod
    @Instrumented( "api.webClient.hideViews" )
    public BatchedVoidActionResultViewModel hideViews( final IAuthenticatedUser user,
                                                       @PayloadParameter( value = "ids", required = true ) final List<String> ids)
    {
        return ForEachTargetById.execute( id -> m_workbookService.deleteView( user, id ), ids );
    }

    /**
     * Adds tags to views
     * @param user              user making the request
     * @param ids               List of view object ids that tags must be applied to
     * @param tags              List of tag names to add for the views
     * @return BatchedActionResultViewModel batchResult
     */
    @ApiRegistry(
        teamAlias = "stylish",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = {
            "postgres"
        },
        supports = {
            "Tags"
        }
    )
    @RemotedMethod
    @Instrumented( "api.webClient.addTagsToViews" )
    public BatchedVoidActionResultViewModel addTagsToViews( final IAuthenticatedUser user,
        @PayloadParameter( "ids" ) final List<String> ids,
        @PayloadParameter( "tags" ) final List<String> tags )
    {
        final Set<String> tagNames = Sets.newHashSet( tags );

        return ForEachTargetById.execute( id -> m_workbookService.addViewTags( user, id, tagNames ), ids );
    }

    /**
     * Remove tags from views
     * @param user              user making the request
     * @param ids               List of view object ids that tags must be removed from
     * @param tags              List of tag names to remove from the views
     * @return BatchedActionResultViewModel batchResult
     */
    @ApiRegistry(
        teamAlias = "stylish",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = {
            "postgres"
        },
        supports = {
            "Tags"
        }
    )
    @RemotedMethod
    @Instrumented( "api.webClient.removeTagsFromViews" )
    public BatchedVoidActionResultViewModel removeTagsFromViews( final IAuthenticatedUser user,
        @PayloadParameter( "ids" ) final List<String> ids,
        @PayloadParameter( "tags" ) final List<String> tags )
    {
        final Set<String> tagNames = Sets.newHashSet( tags );

        return ForEachTargetById.execute( id -> m_workbookService.removeViewTags( user, id, tagNames ), ids );
    }

    /**
     * Determines whether the workbook file contains a script calculation.
     * @param user user making the request
     * @param id The workbook ID
     * @return true if the workbook has a script calculation, false if it has none or its file is missing.
     */
    @RemotedMethod
    @Instrumented("api.webClient.getHasScriptCalc")
    public boolean getHasScriptCalc(final IAuthenticatedUser user,
                                    @PayloadParameter( "id" ) final String id)
    {
        final int workbookId = UtilMethods.fromString( id );
        File twbFile = null;
        try
        {
            // The workbook is read as the requester before its file is read. A
            // MissingDataException from either call yields false, while other exceptions
            // propagate.
            m_workbookService.getWorkbook( user, workbookId );
            twbFile = m_workbookService.getWorkbookFile(workbookId);
        }
        catch ( MissingDataException e )
        {
          m_logger.error("Failed to get workbook file id={}.", workbookId, e);
          return false;
        }

        // Reached only after both calls return. The path is passed to the native workbook reader.
        final String filePath = twbFile.getAbsolutePath();
        return WorkbookMetaInfo.hasScriptCalcInWorkbook( filePath );
    }

    /**
     * This function returns the sheetId of the first view
     * that the User has edit permission for, otherwise
     * it returns null. The default view is checked first.
     * @param user          user making the request
     * @param workbookId    Workbook Id
     * @return  Returns the sheetId of the first view user can edit, null otherwise
     */
    private String getEditableViewSheetId( final IAuthenticatedUser user,
                                                  final int workbookId)
    {
        // The default view is checked first, so when it is editable the full scan below is
        // skipped. If the user cannot see it, or it is not editable, the method falls through to
        // checking every view.
        try
        {
            IView defaultView = m_workbookService.getDefaultView( user, workbookId );
            if ( defaultView != null )
            {
                Integer viewId = defaultView.getId();
                Map<ContentAction, Boolean> permissionMap = m_workbookService.getViewActions( user, viewId );
                if ( permissionMap.get( ContentAction.LAUNCH_WEB_AUTHORING ))
                {
                    return defaultView.getSheetId();
                }
            }
        }
        catch (UserCannotSeeException e)
        {
            // User does not have the permission to see any view, don't show authoring
        }

        // Otherwise check the permissions of every view in the workbook.
        SortedSet<IView> views = m_workbookService.getViewsForWorkbook(user, workbookId);

        // The bulk permission result is keyed by view id, so this map turns the matching id back
        // into its sheet id.
        Map<Integer, String> viewIdToSheetId = new HashMap<>();
        Collection<Integer> viewIds = new LinkedList<>();
        for (IView view : views)
        {
            viewIdToSheetId.put(view.getId(), view.getSheetId());
            viewIds.add(view.getId());
        }

        Map<Integer, Map<ContentAction, Boolean>> viewIdToContentActionMap =
                m_workbookService.getViewActions( user, viewIds );

        // The first editable entry in the returned map's iteration order wins. That order comes
        // from getViewActions, not from the sorted view set.
        for (Map.Entry<Integer, Map<ContentAction, Boolean>> contentActionEntity : viewIdToContentActionMap.entrySet())
        {
            Integer viewId = contentActionEntity.getKey();
            Map<ContentAction, Boolean> contentActionMap = contentActionEntity.getValue();
            if (contentActionMap.get( ContentAction.LAUNCH_WEB_AUTHORING ))
            {
                return viewIdToSheetId.get( viewId );
            }
        }

        // No view of the workbook is editable by this user.
        return null;
    }

    /**
     * This function returns the default view thumbnail identifier for the workbook.
     * @param user          user making the request
     * @param workbookId    Workbook Id
     * @return  Returns the thumbnail id of the default view, or an empty string if the user cannot see it
     */
    private String getDefaultViewThumbnailId(final IAuthenticatedUser user,
                                      final int workbookId)
    {
        // Only UserCannotSeeException is handled. Any other failure from the lookup propagates to
        // the caller.
        try
        {
            IView defaultView = m_workbookService.getDefaultView( user, workbookId );
            return defaultView != null ? defaultView.getThumbnailId() : "";
        }
        catch (UserCannotSeeException e)
        {
            // User does not have the permission to see any view, don't return thumbnail Id.
            return "";
        }
    }

    private List<Long> getHitsTimeSeries( final IAuthenticatedUser serviceProcessUser, final List<Integer> viewIds, final Integer daysInTimeSeriesPeriod, final Integer timeSeriesPeriodsCount )
    {
        // Missing values fall back to the defaults, for example 12 periods of 7 days. Values that
        // are supplied, including zero or negative ones, are passed through unchanged.
        int daysPerPeriod = daysInTimeSeriesPeriod != null ? daysInTimeSeriesPeriod : DEFAULT_DAYS_PER_PERIOD;
        int periods = timeSeriesPeriodsCount != null ? timeSeriesPeriodsCount : DEFAULT_PERIODS_COUNT;
        List<Long> hitsTimeSeries = m_usageStatsService.getHitsTimeSeries( serviceProcessUser, ContentType.VIEW, viewIds, daysPerPeriod, periods );
        return hitsTimeSeries;
    }

    /**
     * Returns only those favorite workbook ids that appear in the given list. A workbook that
     * appears twice yields one id.
     */
    private Set<Integer> getFavoriteWorkbookIds( final IAuthenticatedUser user, final List<IWorkbook> workbooks )
    {
        Set<Integer> subsetOfFavorites = new HashSet<>();

        Set<Integer> allFavorites = m_workbookService.getFavoriteWorkbookIds( user );

        subsetOfFavorites.addAll( workbooks.stream()
                .filter( workbook -> allFavorites.contains( workbook.getId() ) )
                .map( ISearchServiceItem::getId )
                .collect( Collectors.toList() ) );

        return subsetOfFavorites;
    }

    /**
     * Same as getFavoriteWorkbookIds, but for views.
     */
    private Set<Integer> getFavoriteViewIds( final IAuthenticatedUser user, final List<IView> views )
    {
        Set<Integer> allFavorites = m_workbookService.getFavoriteViewIds( user );

        Set<Integer> subsetOfFavorites = views.stream()
                .filter( view -> allFavorites.contains( view.getId() ) )
                .map( ISearchServiceItem::getId )
                .collect( Collectors.toSet() );

        return subsetOfFavorites;
    }

    /**
     * Also fills viewIds and ownerIds as out-parameters. viewIds follows page order, and a view
     * may have no usage entry, in which case null is passed to its model.
     */
    private List<ViewViewModel> createViewViewModelsFromViews(
            final PageOfItems<IView> views,
            final List<Integer> viewIds,
            final Collection<Integer> ownerIds,
            final Map<Integer, ViewUsageInfoViewModel> usageInfoMap )
    {
        // A null map fails fast here. Callers with no usage data must pass an empty map.
        Preconditions.checkNotNull( usageInfoMap, "must not be null, use empty map if required" );

        List<ViewViewModel> viewModels = new ArrayList<>();
        for ( IView view : views.itemsInPage )
        {
            viewModels.add( new ViewViewModel( view, usageInfoMap.get( view.getId() ) ) );
            viewIds.add( view.getId() );
            ownerIds.add( view.getOwnerId() );
        }

        return viewModels;
    }

    /**
     * Workbook summaries for the given view ids, read as the requester, so workbooks the requester
     * cannot see may be absent.
     */
    private List<LimitedWorkbookViewModel> createLimitedWorkbookViewModelsFromViewIds(
            final IAuthenticatedUser user,
            final List<Integer> viewIds )
    {
        List<LimitedWorkbookViewModel> limitedWorkbookViewModels =
                m_workbookService.getLimitedWorkbooksForViewIds(user, viewIds)
                        .stream().map( LimitedWorkbookViewModel::new ).collect( Collectors.toList() );

        return limitedWorkbookViewModels;
    }
}
