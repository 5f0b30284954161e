/*
 * Serves the REST operations for a user's favorites, recently viewed content and the location of a
 * content item, turning request payloads and LUIDs into domain content items and mapping domain
 * exceptions onto REST exceptions. Adding a favorite resolves exactly one content item, applies
 * API version and feature gates, checks the label, stores the favorite and then answers with the
 * target user's full favorites list from getAllFavorites. Listing favorites and recent content
 * follow the same path: resolve each target with the service process user, batch-load owners,
 * parent workbooks, projects, containers, data connections, acceleration status and default views,
 * then hand everything to a view-model builder. Application config flags and per-site feature
 * activation decide whether metrics, collections, the project refactor path and personal space
 * take part.
 */
package com.elverel.api.rest.content;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.users.RestApiUserHelpers;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.FavoriteOrderingListType;
import com.elverel.api.rest.viewmodels.FavoriteOrderingType;
import com.elverel.api.rest.viewmodels.FavoriteType;
import com.elverel.api.rest.viewmodels.FavoriteTypeType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.shared.impl.CommonAppService;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.FavoriteOrdering;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose fields are all final and set once in the constructor; no method writes to
 * any field.
 */
@Component
public class RestApiContentAppService
{
    /**
     * Application config, read through FeatureFlags.isFeatureFlagSet for the MetricsProxy and
     * DeployCollections flags and passed on to the view-model builders.
     */
    private final IAppConfig m_app;
    /**
     * Turns request LUIDs into content items as the calling user, and batch-loads owners, parent
     * workbooks and projects for lists of content.
     */
    private final RestApiHelper m_restApiHelper;
    /**
     * Looks up the target user by LUID on behalf of the caller; used by every favorites operation
     * before it touches that user's favorites.
     */
    private final RestApiUserHelpers m_restApiUserHelpers;
    /**
     * Supplies the service process user derived from the caller, which is used to load favorites
     * and resolve their targets.
     */
    private final IAuthorizationService m_authorizationService;
    /**
     * Package-visible; used to convert LUIDs to database ids, to mark items as recently viewed and
     * to collect the caller's recent items.
     */
    final CommonAppService m_commonAppService;
    private final IDatasourceService m_datasourceService;
    /**
     * Stores, reads, orders and removes favorites; most calls take the target user's id and site
     * id.
     */
    private final IFavoritesService m_favoritesService;
    private final IFlowService m_flowService;
    private final IProjectService m_projectService;
    private final ISiteService m_siteService;
    private final IDataConnectionService m_dataConnectionService;
    private final IWorkbookService m_workbookService;
    private final IMetricService m_metricService;
    /**
     * Used only for debug messages: missing favorite targets, recent-view marking and
     * recent-content requests.
     */
    private final Logger m_logger = LoggerFactory.getLogger(RestApiContentAppService.class);
    /**
     * Source of data acceleration status, requested for favorites from V3.3 and for every
     * recent-content request.
     */
    private final RestApiDataAccelerationAppService m_restApiMaterializedViewsAppService;
    /**
     * Passed through to the view-model builders, which use it to form URLs in the response.
     */
    private final IUrlBuilder m_urlBuilder;
    /**
     * Per-site feature activation checks, keyed by feature name and site id: collections,
     * RefactorProject and PersonalSpace.
     */
    private final IFeatureActivationService m_featureActivationService;
    private final ICollectionsService m_collectionsService;
    /**
     * Finds the container of a single content item and the containers of workbooks when personal
     * space is on.
     */
    private final ILocationService m_locationService;

    /**
     * Spring supplies every dependency through this constructor; the body only copies them into
     * the final fields.
     */
    @Autowired
    public RestApiContentAppService(IAppConfig app,
                                    RestApiHelper restApiHelper,
                                    RestApiUserHelpers restApiUserHelpers,
                                    IAuthorizationService authorizationService,
                                    CommonAppService commonAppService,
                                    IDatasourceService datasourceService,
                                    IFavoritesService favoritesService,
                                    IFlowService flowService,
                                    IProjectService projectService,
                                    ISiteService siteService,
                                    IDataConnectionService dataConnectionService,
                                    IUserService userService,
                                    IWorkbookService workbookService,
                                    IMetricService metricService,
                                    RestApiDataAccelerationAppService restApiMaterializedViewsAppService,
                                    IUrlBuilder urlBuilder,
                                    IFeatureActivationService featureActivationService,
                                    ICollectionsService collectionsService,
                                    ILocationService locationService)
    {
        m_app = app;
        m_authorizationService = authorizationService;
        m_commonAppService = commonAppService;
        m_datasourceService = datasourceService;
        m_favoritesService = favoritesService;
        m_projectService = projectService;
        m_restApiHelper = restApiHelper;
        m_restApiUserHelpers = restApiUserHelpers;
        m_siteService = siteService;
        m_workbookService = workbookService;
        m_flowService = flowService;
        m_dataConnectionService = dataConnectionService;
        m_metricService = metricService;
        m_restApiMaterializedViewsAppService = restApiMaterializedViewsAppService;
        m_urlBuilder = urlBuilder;
        m_featureActivationService = featureActivationService;
        m_collectionsService = collectionsService;
        m_locationService = locationService;
    }
    
    /**
     * Adds a resource to a user's favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from adding the favorite
     * @throws ResourceConflictRestException if the favorite label given is already associated with a
     * a different resource.
     * @throws BadRequestRestException if the request is missing required parameters (resource LUID
     * or label) or supplies both a view and a workbook ID
     */
    @Trace
    public TsResponse addToFavorites(RestApiVersion apiVersion,
                                     IAuthenticatedUser authUser,
                                     String targetUserLuid,
                                     FavoriteType favoritePayload,
                                     String serverUrl)
    {
        // A null payload is rejected first, so the label check below can call getLabel without a
        // null guard.
        if (favoritePayload == null)
        {
            throw new BadRequestRestException("Missing favorite information in the request.");
        }
        
        // A null or empty label fails before any content lookup, so a bad label never triggers a
        // permission check or a database read.
        if (favoritePayload.getLabel() == null || favoritePayload.getLabel().isEmpty())
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_FAVORITE_LABEL, 
                    "errors.bad_request.detail.invalid_favorite_label", new InvalidParameterException());
        }
        // Raises BadRequest unless exactly one resource is named and its version gate is met, and
        // raises Forbidden when the caller cannot see the resource.
        IContentItem resource = getContentForFavorite(apiVersion, authUser, targetUserLuid, favoritePayload);
        ContentType contentType = resource.getType();

        // The branch is chosen by the type of the loaded item, and the lowercased enum name
        // becomes the message-key segment, e.g. WORKBOOK gives "workbook".
        switch (contentType)
        {
        case WORKBOOK:
        case DATASOURCE:
        case VIEW:
        case PROJECT:
            // These four types need no further check here because getContentForFavorite already
            // applied the datasource and project version gates.
            return addFavorite(apiVersion, authUser, targetUserLuid, resource, contentType.toString().toLowerCase(),
                               favoritePayload.getLabel(), serverUrl);
        case FLOW:
            if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3))
            {
                return addFavorite(apiVersion, authUser, targetUserLuid, resource, contentType.toString().toLowerCase(),
                                    favoritePayload.getLabel(), serverUrl);
            }
        case METRIC:
            // The metric path repeats the MetricsProxy and V3.12 checks made in
            // getContentForFavorite before adding the favorite.
            if (!FeatureFlags.isFeatureFlagSet(m_app, "MetricsProxy"))
            {
                throw new FeatureNotEnabledException("MetricsSpace feature flag is not set/enabled");
            }

            if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_12))
            {
                return addFavorite(apiVersion, authUser, targetUserLuid, resource, contentType.toString().toLowerCase(),
                                   favoritePayload.getLabel(), serverUrl);
            }
            break;
        // Collections leave the switch and are decided by the site feature and version check below
        // it.
        case COLLECTION:
            break;
        default:
            // Any other content type, DATAROLE included, is refused as not implemented.
            throw new NotImplementedException();
        }

        // Adding a collection needs UseCollectionsFavorites active on the caller's site and V3.10
        // or later; otherwise the request ends with FeatureNotEnabledException.
        if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites", authUser.getSiteId())
            && apiVersion.isEqualToOrAfter(RestApiVersion.V3_10))
        {
            return addFavorite(apiVersion, authUser, targetUserLuid, resource, contentType.toString().toLowerCase(),
                               favoritePayload.getLabel(), serverUrl);
        }

        throw new FeatureNotEnabledException("Collections feature flag is not set/enabled");
    }

    /**
     * Counts the resource references in the payload, applying each kind's version or feature gate
     * as it goes, requires the count to be exactly one and then loads that item as the caller.
     * Example: a payload with both a workbook and a view gives a count of 2 and a BadRequest; an
     * empty payload gives 0 and the same BadRequest.
     */
    IContentItem getContentForFavorite(RestApiVersion apiVersion, IAuthenticatedUser authUser, String targetUserLuid, FavoriteType favoritePayload)
    {
        // Declared outside the try so the catch can name them in the Forbidden message; they stay
        // null if the failure comes before the branch that sets them.
        String resourceLuid = null;
        String contentTypeName = null;
        try
        {
            IContentItem resource = null;
            int resourceCount = 0;
            // Workbooks and views count at every API version; only the other kinds carry a minimum
            // version.
            if (favoritePayload.getWorkbook() != null)
            {
                resourceCount++;
            }
            if (favoritePayload.getView() != null)
            {
                resourceCount++;
            }
            if (favoritePayload.getDatasource() != null)
            {
                // A datasource below V2.3 is refused at once, before the other fields are counted.
                if (apiVersion.isBefore(RestApiVersion.V2_3))
                {
                    throw new BadRequestRestException(
                            "Datasources for favorites are not supported until version 2.3");
                }
                else
                {
                    resourceCount++;
                }
            }
            if (favoritePayload.getFlow() != null)
            {
                if (apiVersion.isBefore(RestApiVersion.V3_3))
                {
                    throw new BadRequestRestException(
                            "Flows for favorites are not supported until version 3.3");
                }
                else
                {
                    resourceCount++;
                }
            }
            if (favoritePayload.getProject() != null)
            {
                if (apiVersion.isBefore(RestApiVersion.V3_1))
                {
                    throw new BadRequestRestException(
                            "Projects for favorites are not supported until version 3.1");
                }
                else
                {
                    resourceCount++;
                }
            }

            if (favoritePayload.getMetric() != null)
            {
                // The MetricsProxy config flag is checked before the version, so with the flag off
                // a metric fails with FeatureNotEnabled at any version.
                if (!FeatureFlags.isFeatureFlagSet(m_app, "MetricsProxy"))
                {
                    throw new FeatureNotEnabledException("MetricsSpace feature flag is not set/enabled");
                }
                else if (apiVersion.isBefore(RestApiVersion.V3_12))
                {
                    throw new BadRequestRestException("Metrics for favorites are not supported until version 3.12");
                }
                else
                {
                    resourceCount++;
                }
            }
             
            if (favoritePayload.getCollection() != null)
            {
                // Site activation of UseCollectionsFavorites is checked before the version,
                // mirroring the metric order above.
                if (!m_featureActivationService.isFeatureActive("UseCollectionsFavorites", authUser.getSiteId()))
                {
                    throw new FeatureNotEnabledException("Collections feature flag is not set/enabled");
                }
                else if (apiVersion.isBefore(RestApiVersion.V3_10))
                {
                    throw new BadRequestRestException("Collections for favorites are not supported until version 3.10");
                }
                else
                {
                    resourceCount++;
                }
            }

            // Only a count of exactly one passes, so none of the branches below runs for an empty
            // or mixed payload.
            if (resourceCount != 1)
            {
                throw new BadRequestRestException(
                        "Request must have exactly one view, workbook, datasource or project");
            }
            else if (favoritePayload.getWorkbook() != null)
            {
                contentTypeName = ContentType.WORKBOOK.toString().toLowerCase();
                resourceLuid = favoritePayload.getWorkbook().getId();
                // Each helper lookup runs as authUser, so an item the caller cannot see raises
                // UserCannotSee or PermissionDenied, which the catch turns into Forbidden.
                resource = m_restApiHelper.getWorkbook(authUser, resourceLuid);
            }
            else if (favoritePayload.getView() != null)
            {
                contentTypeName = ContentType.VIEW.toString().toLowerCase();
                resourceLuid = favoritePayload.getView().getId();
                resource = m_restApiHelper.getView(authUser, resourceLuid);
            }
            else if (favoritePayload.getDatasource() != null)
            {
                contentTypeName = ContentType.DATASOURCE.toString().toLowerCase();
                resourceLuid = favoritePayload.getDatasource().getId();
                resource = m_restApiHelper.getDatasource(authUser, resourceLuid);
            }
            else if (favoritePayload.getFlow() != null)
            {
                contentTypeName = ContentType.FLOW.toString().toLowerCase();
                resourceLuid = favoritePayload.getFlow().getId();
                resource = m_restApiHelper.getFlow(authUser, resourceLuid);
            }
            else if (favoritePayload.getProject() != null)
            {
                contentTypeName = ContentType.PROJECT.toString().toLowerCase();
                resourceLuid = favoritePayload.getProject().getId();
                resource = m_restApiHelper.getProject(authUser, resourceLuid);
            }
            else if (favoritePayload.getMetric() != null)
            {
                contentTypeName = ContentType.METRIC.toString().toLowerCase();
                resourceLuid = favoritePayload.getMetric().getId();
                resource = m_restApiHelper.getMetric(authUser, resourceLuid);
            }
            else if (favoritePayload.getCollection() != null)
            {
                contentTypeName = ContentType.COLLECTION.toString().toLowerCase();
                resourceLuid = favoritePayload.getCollection().getId();
                resource = m_restApiHelper.getCollection(authUser, resourceLuid);
            }
            return resource;
        }
        catch (UserCannotSeeException | PermissionDeniedException e)
        {

            // The target user is looked up only on this failure path, to put the target's system
            // user name into the message.
            IUser targetUser = m_restApiUserHelpers.getUser(authUser, targetUserLuid);

            // The key is built from contentTypeName, e.g.
            // "errors.forbidden.detail.view.add_favorite" for a view.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail." + contentTypeName + ".add_favorite", // message key
                    e, authUser.getName(), resourceLuid, targetUser.getSystemUser().getName());

        }
    }

    /**
     * Resolves the target user, checks the label, stores the favorite and returns the refreshed
     * list, so the response always shows the favorites as they are after the add.
     */
    @Trace
    private TsResponse addFavorite(RestApiVersion apiVersion,
                                   IAuthenticatedUser authUser,
                                   String targetUserLuid,
                                   IContentItem resource,
                                   String contentTypeName,
                                   String label, String serverUrl)
    {
        IUser targetUser = m_restApiUserHelpers.getUser(authUser, targetUserLuid);

        try
        {
            // The label check comes before the add, so a conflicting label leaves the stored
            // favorites unchanged.
            validateFavoriteLabel(authUser, resource, label, targetUser.getId(), targetUser.getSiteId());

            // Add the favorite for the target user
            m_favoritesService.addFavoriteForUser(authUser, targetUser.getId(), targetUser.getSiteId(), resource,
                    label);

            // Passing null filter, sort, paging and fields makes getAllFavorites read all
            // favorites directly instead of using the search service.
            return getAllFavorites(apiVersion, authUser, targetUserLuid, null, null, null, null, serverUrl);
        }
        catch (PermissionDeniedException e)
        {
            // PermissionDenied from the label check, the add or the refresh becomes Forbidden
            // naming the content LUID and the target user.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail." + contentTypeName + ".add_favorite", // message key
                    e, authUser.getName(), resource.getLuid(), targetUser.getSystemUser().getName());
        }
        catch (InvalidParameterException e)
        {
            // InvalidParameterException from the favorites service is reported as an invalid
            // favorite label.
            throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_FAVORITE_LABEL,
                    "errors.bad_request.detail.invalid_favorite_label", e);
        }
    }

    /**
     * Reads the target user's favorites of the resource's content type with the given label; none
     * means the label is free, and a match on this same resource means the add repeats an existing
     * favorite. Example: label "Sales" already on workbook id 7; adding workbook 7 again passes,
     * adding workbook 9 with "Sales" raises a conflict.
     */
    private void validateFavoriteLabel(IAuthenticatedUser authUser,
                                          IContentItem resource,
                                          String label,
                                          int targetUserId,
                                          int targetSiteId)
    {
        // Make sure the label doesn't exist, or if so then the favorite is already exactly the same
        List<IFavorite> existingFavorites = m_favoritesService.getFavoritesByUserContentTypeAndName(authUser,
                                                                                                    targetUserId,
                                                                                                    targetSiteId,
                                                                                                    resource.getType(),
                                                                                                    label);
        // The search is scoped by content type, so the same label on a view and on a workbook
        // never conflicts here.
        if (!existingFavorites.isEmpty())
        {
            // if any of them match the resource then the favorite already exists
            boolean resourceAlreadyFavorited = false;
            for (IFavorite existingFavorite : existingFavorites)
            {
                // Compares database ids of the stored target and the resource, not LUIDs.
                if (existingFavorite.getTargetId() == resource.getId())
                {
                    resourceAlreadyFavorited = true;
                    break;
                }
            }

            // Only a label held by some other resource of the same type is a conflict; a repeat of
            // the same favorite falls through and the add still runs.
            if (!resourceAlreadyFavorited)
            {
                throw new ResourceConflictRestException("Favorite label already exists",
                                                        RestApiErrorResponseCode.FAVORITE_LABEL_EXISTS,
                                                        "errors.resource_conflict.detail.favorite_label_exists",
                                                        label);
            }
        }
    }

    /**
     * Change the ordering of a list of favorites. This just allows changing of ordering for the order across all
     * objects.
     *
     * @throws ForbiddenRestException if the user is forbidden from manipulating the order of the favorite.
     */
    @Trace
    public void orderFavorites(IAuthenticatedUser authUser,
                               String targetUserLuid,
                               FavoriteOrderingListType orderings)
    {
        // Builds a per-type map from target LUID to favorite id over all of the target user's
        // favorites, translates each requested pair (favorite, move-after) into favorite ids and
        // sends the whole list to the service in one call. A single unknown LUID fails the request
        // before the service call, so no ordering is applied partly.
        try
        {
            IUser targetUser = m_restApiUserHelpers.getUser(authUser, targetUserLuid);
            int siteId = authUser.getSiteId();

            // Favorites and their targets are read with the service process user derived from
            // authUser, while the final ordering call runs as authUser.
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);

            // Get all the favorites for the user
            List<IFavorite> favorites = m_favoritesService.getFavoritesForUser(serviceUser, targetUser.getId());

            // One inner map is seeded for every ContentType that mapFavoriteTypeTypeToContentType
            // can return, so get(contentType) below always finds a map.
            Map<ContentType, Map<String, Integer>> contentTypeToFavoriteIdMap = new HashMap<>();

            contentTypeToFavoriteIdMap.put(ContentType.VIEW, new HashMap<String, Integer>());
            contentTypeToFavoriteIdMap.put(ContentType.WORKBOOK, new HashMap<String, Integer>());
            contentTypeToFavoriteIdMap.put(ContentType.PROJECT, new HashMap<String, Integer>());
            contentTypeToFavoriteIdMap.put(ContentType.DATASOURCE, new HashMap<String, Integer>());
            contentTypeToFavoriteIdMap.put(ContentType.FLOW, new HashMap<String, Integer>());
            contentTypeToFavoriteIdMap.put(ContentType.DATAROLE, new HashMap<String, Integer>());
            contentTypeToFavoriteIdMap.put(ContentType.METRIC, new HashMap<String, Integer>());
            contentTypeToFavoriteIdMap.put(ContentType.COLLECTION, new HashMap<String, Integer>());

            for (IFavorite favorite : favorites)
            {
                // A favorite whose target no longer resolves has no LUID entry, so requests that
                // name it fail as not found.
                IContentItem targetItem = getTargetItem(serviceUser, favorite);
                if (targetItem != null)
                {
                    // Keyed by LUID within each type, matching how the request identifies
                    // favorites by type and id.
                    contentTypeToFavoriteIdMap.get(targetItem.getType()).put(targetItem.getLuid(), favorite.getId());
                }
            }

            List<FavoriteOrdering> favoriteOrderings = new ArrayList<>();
            // Create a list of updated orderings to pass along to the service
            for (FavoriteOrderingType ordering : orderings.getFavoriteOrdering())
            {
                ContentType contentType = mapFavoriteTypeTypeToContentType(ordering.getFavoriteType());
                // Null when the LUID is not among the target user's favorites of that type.
                Integer favoriteId = contentTypeToFavoriteIdMap.get(contentType).get(ordering.getFavoriteId());
                ContentType contentTypeMoveAfter = mapFavoriteTypeTypeToContentType(ordering.getFavoriteTypeMoveAfter());

                Integer favoriteIdMoveAfter =
                        contentTypeToFavoriteIdMap.get(contentTypeMoveAfter).get(ordering.getFavoriteIdMoveAfter());

                // A move-after id of "-1" skips the lookup result and is passed on as -1, so it
                // needs no matching favorite.
                if (ordering.getFavoriteIdMoveAfter().equals("-1"))
                {
                    favoriteIdMoveAfter = -1;
                }

                // Both ids must resolve; otherwise the whole request is rejected as
                // FAVORITE_NOT_FOUND before any ordering is saved.
                if ((favoriteId != null) && (favoriteIdMoveAfter != null))
                {
                    favoriteOrderings.add(new FavoriteOrdering(favoriteId, favoriteIdMoveAfter));
                }
                else
                {
                    throw new BadRequestRestException(RestApiErrorResponseCode.FAVORITE_NOT_FOUND,
                            "errors.bad_request.detail.invalid_favorite_luid",
                            new InvalidParameterException());
                }
            }
            // order the favorites with the service
            m_favoritesService.orderFavorites(authUser, targetUser.getId(), targetUser.getSiteId(), favoriteOrderings);
        }
        catch (NotFoundException e)
        {
            // NotFoundException from the user lookup or any service call is reported as a bad
            // request about the favorite LUID.
            throw new BadRequestRestException(RestApiErrorResponseCode.FAVORITE_NOT_FOUND,
                    "errors.bad_request.detail.invalid_favorite_luid", new InvalidParameterException());
        }
        catch (PermissionDeniedException e)
        {
            // Permission failures use the get_favorites message key with the caller's name and the
            // target user's LUID.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.favorites.get_favorites", e, authUser.getName(), targetUserLuid);
        }
    }

    /**
     * Maps the REST favorite type onto the domain ContentType; any value not listed, including
     * null, raises BadRequest carrying the offending type.
     */
    private ContentType mapFavoriteTypeTypeToContentType(FavoriteTypeType favoriteType)
    {
        if (favoriteType == FavoriteTypeType.VIEW)
        {
            return ContentType.VIEW;
        }
        if (favoriteType == FavoriteTypeType.METRIC)
        {
            return ContentType.METRIC;
        }
        else if (favoriteType == FavoriteTypeType.WORKBOOK)
        {
            return ContentType.WORKBOOK;
        }
        else if (favoriteType == FavoriteTypeType.PROJECT)
        {
            return ContentType.PROJECT;
        }
        else if (favoriteType == FavoriteTypeType.DATAROLE)
        {
            return ContentType.DATAROLE;
        }
        else if (favoriteType == FavoriteTypeType.DATASOURCE)
        {
            return ContentType.DATASOURCE;
        }
        else if (favoriteType == FavoriteTypeType.FLOW)
        {
            return ContentType.FLOW;
        }
        else if (favoriteType == FavoriteTypeType.COLLECTION)
        {
            return ContentType.COLLECTION;
        }
        else
        {
            // Reached for an unrecognised type, so a bad type in either position of an ordering
            // pair fails the whole ordering request.
            throw new BadRequestRestException(RestApiErrorResponseCode.FAVORITE_NOT_FOUND,
                "errors.bad_request.detail.invalid_favorite_type", new InvalidParameterException(), favoriteType);
        }
    }


    /**
     * Returns a model describing all of the user's favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from getting the favorites.
     */
    @Trace
    public TsResponse getFavorites(RestApiVersion apiVersion,
                                   IAuthenticatedUser authUser,
                                   String targetUserLuid,
                                   FilterParams filterQuery,
                                   List<SortOrderClause> sortClauses,
                                   PagingParams pagingParams,
                                   RestApiFieldsList fieldsList,
                                   String serverUrl)
    {
        // Only PermissionDenied is translated here; REST exceptions raised inside getAllFavorites
        // pass through unchanged.
        try
        {
            return getAllFavorites(apiVersion,
                                   authUser,
                                   targetUserLuid,
                                   filterQuery,
                                   sortClauses,
                                   pagingParams,
                                   fieldsList,
                                   serverUrl);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.favorites.get_favorite", e, authUser.getName(), targetUserLuid);
        }
    }

    /**
     * When collections favorites are off for the site, returns a new list without COLLECTION
     * favorites; when on, returns the same list object.
     */
    private List<IFavorite> removeCollectionsIfNotEnabled(List<IFavorite> favorites, ISite site)
    {
        if (!isCollectionsFavoritesFeatureEnabled(site.getId()))
        {
            return favorites.stream().filter(favorite -> favorite.getType() != ContentType.COLLECTION)
                              .collect(Collectors.toList());
        }
        return favorites;
    }

    /**
     * Loads the target user's favorites, drops collections when they are off, resolves each target
     * with the service user and then gathers the extra data the response needs, each piece gated
     * by API version or feature flag, before FavoritesViewModels builds the response.
     */
    @Trace
    private TsResponse getAllFavorites(RestApiVersion apiVersion,
                                       IAuthenticatedUser authUser,
                                       String targetUserLuid,
                                       FilterParams filterQuery,
                                       List<SortOrderClause> sortClauses,
                                       PagingParams pagingParams,
                                       RestApiFieldsList fieldsList,
                                       String serverUrl)
    {
        // The caller's site id drives the parent workbook and project lookups, while the target
        // user's ids drive the favorites reads.
        int siteId = authUser.getSiteId();

        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);

        // See if the user can see the user.
        IUser targetUser = m_restApiUserHelpers.getUser(authUser, targetUserLuid);
        // The target user's site feeds both the collections filter and the response model.
        ISite site = m_siteService.getSite(targetUser);

        List<IFavorite> favorites;
        // Only when filter, sort and paging are all null is the full list read with the service
        // user; any one of them routes through the search service as authUser.
        if (filterQuery == null && sortClauses == null && pagingParams == null)
        {
            // Get all favorites
            favorites = m_favoritesService.getFavoritesForUser(serviceUser, targetUser.getId());
        }
        else
        {
            PageOfItems<IFavorite> favoritesPage = m_favoritesService.getFavoritesForUserThroughSearchService(
                    authUser,
                    targetUser.getId(),
                    targetUser.getSiteId(),
                    filterQuery,
                    sortClauses,
                    pagingParams);
            // Only the items of the requested page are kept; nothing else from the page object
            // reaches the response.
            favorites = favoritesPage.itemsInPage;
        }

        // Collections are dropped before target resolution, so disabled collections are never
        // looked up.
        favorites = removeCollectionsIfNotEnabled(favorites, site);

        // Keyed by favorite id; favorites whose target could not be found get no entry, and the
        // model receives both the full list and this map.
        Map<Integer, IContentItem> favoriteIdToTargetItemMap = new HashMap<>();

        for (IFavorite favorite : favorites)
        {
            IContentItem targetItem = getTargetItem(serviceUser, favorite);
            if (targetItem != null)
            {
                favoriteIdToTargetItemMap.put(favorite.getId(), targetItem);
            }
        }

        // Built from the stored target ids, so it includes datasource favorites whose target
        // lookup returned null.
        Collection<Integer> publishedDatasourceIds = favorites.stream()
                                                              .filter(f -> f.getType() == ContentType.DATASOURCE)
                                                              .map(f -> f.getTargetId())
                                                              .collect(Collectors.toList());

        // Owners and parent workbooks are loaded only from V3.2; older versions get empty maps.
        Map<Integer, IUser> ownerIdToOwner = (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2))
                ? (m_restApiHelper.getOwnerIdToOwnerForContent(authUser, favoriteIdToTargetItemMap.values()))
                : Collections.emptyMap();

        // Parent workbooks are only fetched for V3.2 and above
        Map<Integer, IWorkbook> parentWorkbookIds = apiVersion.isEqualToOrAfter(RestApiVersion.V3_2)
                ? (m_restApiHelper.getParentWorkbookIdToWorkbookForContent(siteId, favoriteIdToTargetItemMap.values()))
                : Collections.emptyMap();

        // With RefactorProject on, projects come from contentTypeIdProjectMap; with it off, from
        // parentProjectsById. From V3.2 exactly one of the two is filled, and below V3.2 both stay
        // empty.
        boolean isRefactorProjectFeatureFlagOn = m_featureActivationService.isFeatureActive(
                "RefactorProject", authUser.getSiteId());

        // No project information is needed if the refactor project feature flag is on this is
        // why we are setting it as an empty map, the project information is handled when
        // we create the model
        Map<Integer, IProject> parentProjectsById = Collections.emptyMap();
        if (!isRefactorProjectFeatureFlagOn)
        {
            parentProjectsById = (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2))
                    ? (m_restApiHelper.getProjectIdToProjectsForContent(siteId, favoriteIdToTargetItemMap.values()))
                    : Collections.emptyMap();
        }

        Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap = Collections.emptyMap();
        // Project lookups by content type run only when both the refactor flag is on and the
        // version is V3.2 or later.
        if (isRefactorProjectFeatureFlagOn && apiVersion.isEqualToOrAfter(RestApiVersion.V3_2))
        {
            // Go through favorites and store the type to id multimap for the project fetch
            Multimap<ContentType, Integer> contentTypeIdMap = ArrayListMultimap.create();
            for (IContentItem contentItem : favoriteIdToTargetItemMap.values())
            {
                // views are looked up through their parent workbook
                if (contentItem.getType() == ContentType.VIEW)
                {
                    // A view is entered under WORKBOOK with its workbook id, so its project is
                    // found through the workbook. Example: view 42 in workbook 7 adds the pair
                    // (WORKBOOK, 7).
                    contentTypeIdMap.put(ContentType.WORKBOOK, (((IView)contentItem).getWorkbookId()));
                }
                else
                {
                    contentTypeIdMap.put(contentItem.getType(), contentItem.getId());
                }
            }

            // get the content to project map
            contentTypeIdProjectMap = m_projectService.getContentTypeIdProjectMap(authUser, contentTypeIdMap);
        }

        // Stays null, not empty, unless personal space is active for the site and the version is
        // V3.13 or later.
        Map<Integer, IContainer> workbookIdToContainer = null;
        if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion))
        {
            // Combines favorited workbooks with the parent workbooks loaded above, so containers
            // are found for both.
            Collection<IContentItem> workbooks = favoriteIdToTargetItemMap.values().stream()
                .filter(item -> item.getType() == ContentType.WORKBOOK)
                .collect(Collectors.toList());
            workbooks.addAll(parentWorkbookIds.values());
            workbookIdToContainer = m_locationService.getContentIdToContainerMap(serviceUser, ContentType.WORKBOOK, workbooks);
        }

        // Maps each published datasource id to its unified data connection ids, from V3.2 only.
        Map<Integer, Collection<Integer>> publishedDSIdToUnifiedDSID =
            apiVersion.isEqualToOrAfter(RestApiVersion.V3_2) ?
                m_dataConnectionService.getPublishedDatasourceIdToUnifiedDataConnectionIdMap(serviceUser, publishedDatasourceIds)
                : Collections.emptyMap();

        // Data acceleration status per item, requested only from V3.3.
        Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> dataAccelerationStatus =
                apiVersion.isEqualToOrAfter(RestApiVersion.V3_3) ?
                        m_restApiMaterializedViewsAppService.getStatusForObjectsEnabledForDataAcceleration(
                                                 favoriteIdToTargetItemMap.values(),
                                                 authUser) :
                        Collections.emptyMap();

        // Default views are requested at every API version, using the stored workbook target ids.
        Collection<Integer> workbookIds = favorites.stream()
                                                   .filter(f -> f.getType() == ContentType.WORKBOOK)
                                                   .map(f -> f.getTargetId())
                                                   .collect(Collectors.toList());

        Map<Integer, IView> workbooksToDefaultViews =
            m_workbookService.getDefaultViewsForWorkbooks(serviceUser, workbookIds, false);

        // Construct a map of metric ids to their underlying views
        Map<Integer, IView> underlyingViewsByMetricId = getUnderlyingViewsByMetricId(serviceUser, favorites, favoriteIdToTargetItemMap);
        // The PersonalSpace activation is passed on by itself as well, independent of the version
        // check used for workbookIdToContainer.
        boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace",
                authUser.getSiteId());
        return FavoritesViewModels.createFavoritesResponse(apiVersion,
                                                           favorites,
                                                           favoriteIdToTargetItemMap,
                                                           ownerIdToOwner,
                                                           parentProjectsById,
                                                           parentWorkbookIds,
                                                           publishedDSIdToUnifiedDSID,
                                                           workbooksToDefaultViews,
                                                           dataAccelerationStatus,
                                                           underlyingViewsByMetricId,
                                                           fieldsList,
                                                           m_urlBuilder,
                                                           m_app,
                                                           site,
                                                           contentTypeIdProjectMap,
                                                           workbookIdToContainer,
                                                           isRefactorProjectFeatureFlagOn,
                                                           isPersonalSpaceFFEnabled);
    }

    /**
     * For each METRIC favorite with a resolved target, maps the metric's own id, not the favorite
     * id, to its underlying view; the value may be null when the metric names no view.
     */
    private Map<Integer, IView> getUnderlyingViewsByMetricId(IAuthenticatedUser serviceUser,
                                                       List<IFavorite> favorites,
                                                             Map<Integer, IContentItem> favoriteIdToTargetItemMap)
    {
        Map<Integer, IView> underlyingViewsByMetricId = new HashMap<>();

        for (IFavorite favorite : favorites)
        {
            if (favorite.getType() == ContentType.METRIC)
            {
                // The cast relies on METRIC targets having been loaded through the metric service
                // in getTargetItem.
                IMetric metric = (IMetric) favoriteIdToTargetItemMap.get(favorite.getId());
                // metrics whose target could not be found are skipped
                if (metric != null)
                {
                    underlyingViewsByMetricId.put(metric.getId(),
                                                  getViewForMetric(serviceUser, metric));
                }
            }
        }
        return underlyingViewsByMetricId;
    }

    /**
     * Prefers the view id over the customized view id when both are set; a null metric, or one
     * with neither id, yields null.
     */
    private IView getViewForMetric(IAuthenticatedUser serviceUser, IMetric metric)
    {
        IView view = null;
        if (metric != null && (metric.getViewId() != null || metric.getCustomizedViewId() != null))
        {
            view = metric.getViewId() != null
                    ? m_workbookService.getView(serviceUser, metric.getViewId())
                    : m_workbookService.getViewByCustomizedViewId(serviceUser, metric.getCustomizedViewId());
        }

        return view;
    }

    /**
     * Resolves a favorite using its stored target id and content type.
     */
    private IContentItem getTargetItem(IAuthenticatedUser serviceUser, IFavorite favorite)
    {
        return getTargetItem(serviceUser, favorite.getTargetId(), favorite.getType());
    }

    /**
     * Loads a content item by database id as the given user; NotFoundException is logged at debug
     * level and turned into null, while other exceptions propagate.
     */
    public IContentItem getTargetItem(IAuthenticatedUser serviceUser, int targetId, ContentType type)
    {
        try
        {
            switch (type)
            {
                case WORKBOOK:
                    return m_workbookService.getWorkbook(serviceUser, targetId);
                case DATASOURCE:
                    return m_datasourceService.getDatasource(serviceUser, targetId);
                case VIEW:
                    return m_workbookService.getView(serviceUser, targetId);
                case PROJECT:
                    return m_projectService.getProject(serviceUser, targetId);
                case FLOW:
                    return m_flowService.getFlow(serviceUser, targetId);
                case METRIC:
                    return m_metricService.getMetric(serviceUser, targetId);
                // When collections favorites are off for the user's site, this case continues into
                // default and returns null, so such favorites are treated like missing targets.
                case COLLECTION:
                    if (isCollectionsFavoritesFeatureEnabled(serviceUser.getSiteId()))
                    {
                        return m_collectionsService.getItemById(serviceUser, type, targetId);
                    }
                // DATAROLE and any other type not listed resolve to null.
                default:
                    return null;
            }
        }
        catch (NotFoundException nfEx)
        {
            // a missing target item is logged and skipped
            m_logger.debug("the " + type + " with id " + targetId +
                           " we were looking for wasn't found");
            return null;
        }
    }

    /**
     * Removes a view from favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from acting.
     * @throws ResourceNotFoundRestException if the user specified doesn't exist or if the
     * favorite was not found.
     */
    public void removeViewFromFavorites(IAuthenticatedUser authUser,
                                        String targetUserLuid,
                                        String viewLuid)
    {
        // The removeXFromFavorites wrappers each pass a fixed content type to removeFromFavorites,
        // which holds all lookup and error mapping.
        removeFromFavorites(authUser, targetUserLuid, viewLuid, ContentType.VIEW);
    }

    /**
     * Removes a workbook from favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from acting.
     * @throws ResourceNotFoundRestException if the user specified doesn't exist.
     */
    public void removeWorkbookFromFavorites(IAuthenticatedUser authUser,
                                            String targetUserLuid,
                                            String workbookLuid)
    {
        removeFromFavorites(authUser, targetUserLuid, workbookLuid, ContentType.WORKBOOK);
    }

    /**
     * Removes a flow from favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from acting.
     * @throws ResourceNotFoundRestException if the user specified doesn't exist.
     */
    public void removeFlowFromFavorites(IAuthenticatedUser authUser,
                                                 String targetUserLuid,
                                                 String flowLuid)
    {
        removeFromFavorites(authUser, targetUserLuid, flowLuid, ContentType.FLOW);
    }

    /**
     * Removes a metric from favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from acting.
     * @throws ResourceNotFoundRestException if the user specified doesn't exist.
     */
    public void removeMetricFromFavorites(IAuthenticatedUser authUser, String targetUserLuid, String metricLuid)
    {
        // Metric removal is gated only by the MetricsProxy config flag; no API version is checked
        // on this path.
        if (FeatureFlags.isFeatureFlagSet(m_app, "MetricsProxy"))
        {
            removeFromFavorites(authUser, targetUserLuid, metricLuid, ContentType.METRIC);
        }
        else
        {
            throw new FeatureNotEnabledException("MetricsSpace feature flag is not set/enabled");
        }
    }

    /**
     * Removes a data source from favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from acting.
     * @throws ResourceNotFoundRestException if the user specified doesn't exist.
     */
    public void removeDatasourceFromFavorites(IAuthenticatedUser authUser,
                                              String targetUserLuid,
                                              String datasourceLuid)
    {
        removeFromFavorites(authUser, targetUserLuid, datasourceLuid, ContentType.DATASOURCE);
    }

    /**
     * Removes a project from favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from acting.
     * @throws ResourceNotFoundRestException if the user specified doesn't exist.
     */
    public void removeProjectFromFavorites(IAuthenticatedUser authUser,
                                                String targetUserLuid,
                                                String projectLuid)
    {
        removeFromFavorites(authUser, targetUserLuid, projectLuid, ContentType.PROJECT);
    }

    /**
     * Removes a collection from favorites.
     *
     * @throws ForbiddenRestException if the user is forbidden from acting.
     * @throws ResourceNotFoundRestException if the user specified doesn't exist.
     */
    public void removeCollectionFromFavorites(IAuthenticatedUser authUser,
                                              String targetUserLuid,
                                              String collectionLuid)
    {
        // Whether collections are enabled is checked inside removeFromFavorites; when they are off
        // the call ends in NotImplementedException.
        removeFromFavorites(authUser, targetUserLuid, collectionLuid, ContentType.COLLECTION);
    }

    /**
     * Removes an item from favorites.  If the caller does not have access to the item then they are 
     * prevented from removing it.
     * 
     * @throws ForbiddenRestException if the user is forbidden from acting.
     */
    @Trace
    private void removeFromFavorites(IAuthenticatedUser authUser,
                                     String targetUserLuid,
                                     String contentLuid,
                                     ContentType contentType)
    {
        // Loads the content as the caller, so a caller who cannot see the item cannot remove it,
        // then resolves the target user, confirms the favorite exists and removes it.
        try
        {
            IContentItem content;
            if (contentType == ContentType.WORKBOOK)
            {
                content = m_restApiHelper.getWorkbook(authUser, contentLuid);
            }
            else if (contentType == ContentType.VIEW)
            {
                content = m_restApiHelper.getView(authUser, contentLuid);
            }
            else if (contentType == ContentType.DATASOURCE)
            {
                content = m_restApiHelper.getDatasource(authUser, contentLuid);
            }
            else if (contentType == ContentType.PROJECT)
            {
                content = m_restApiHelper.getProject(authUser, contentLuid);
            }
            else if (contentType == ContentType.FLOW)
            {
                content = m_restApiHelper.getFlow(authUser, contentLuid);
            }
            else if (contentType == ContentType.METRIC)
            {
                content = m_restApiHelper.getMetric(authUser, contentLuid);
            }
            else if (contentType == ContentType.COLLECTION
                     && isCollectionsFavoritesFeatureEnabled(authUser.getSiteId()))
            {
                content = m_restApiHelper.getCollection(authUser, contentLuid);
            }
            else
            {
                throw new NotImplementedException();
            }

            IUser targetUser = m_restApiUserHelpers.getUser(authUser, targetUserLuid);

            // Verify the favorite exists
            m_favoritesService.getFavoriteByUserContentIdAndType(
                    authUser,
                    targetUser.getId(),
                    targetUser.getSiteId(),
                    contentType,
                    content.getId());
            m_favoritesService.removeFavoriteFromUser(authUser,
                                                      targetUser.getId(),
                                                      targetUser.getSiteId(),
                                                      content.getType(),
                                                      content.getId());
        }
        catch (UserCannotSeeException | PermissionDeniedException e)
        {
            // Message key example: "errors.forbidden.detail.workbook.delete_favorite" for a
            // workbook.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail." + contentType.name().toLowerCase() + ".delete_favorite", // message key
                    e, authUser.getName(), contentLuid, targetUserLuid);
        }
        catch (NotFoundException e)
        {
            // NotFoundException from the content lookup, the user lookup or the existence check
            // all map to FAVORITE_NOT_FOUND with a per-type key such as
            // "errors.resource_not_found.detail.favorite.view".
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.FAVORITE_NOT_FOUND,
                    "errors.resource_not_found.detail.favorite." + contentType.name().toLowerCase(), // message key
                    e, contentLuid, targetUserLuid);
        }
    }

    /**
     *
     * This method will mark the corresponding view as recently viewed.
     */
    public TsResponse markViewRecentlyViewed(RestApiVersion apiVersion, ViewType viewPayload, IAuthenticatedUser authUser,
            String viewLuid)
    {
        // A missing view element is rejected before any version check or lookup.
        if (viewPayload == null)
        {
            throw new BadRequestRestException("The view element is missing.");
        }

        // Marking happens only from V3.5 and only when the flag equals Boolean.TRUE; a null or
        // false flag skips it, and older versions just get the view back.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_5))
        {
            // The log shows the payload id, but the mark uses viewLuid from the method argument.
            m_logger.debug("Marking recent view: " + viewPayload.getId() + ", " + viewPayload.isRecentlyViewed());
            if (viewPayload.isRecentlyViewed() == Boolean.TRUE)
            {
                markRecentlyViewed(authUser, viewLuid, ContentType.VIEW);
            }
        }

        // The view is loaded at every version; exceptions from this conversion and lookup are not
        // caught here.
        int viewId = m_commonAppService.convertLuidToDbId(authUser, viewLuid, ContentType.VIEW);
        IView view = m_workbookService.getView(authUser, viewId);

        // Only the view is supplied; all other model inputs are null.
        return CoreContentTypes.createViewResponse(
                apiVersion, view, null, null, null, null, null, null);
    }

    /**
     * Converts the LUID to a database id as the user and records the view; both not-found and
     * permission failures become CONTENT_NOT_FOUND, so a caller without permission gets the same
     * answer as for a missing item.
     */
    public void markRecentlyViewed(IAuthenticatedUser user, String luid, ContentType contentType)
    {
        try
        {
            int objectId = m_commonAppService.convertLuidToDbId(user, luid, contentType);
            m_commonAppService.markRecentlyViewed(user, objectId, contentType);
        }
        catch(NotFoundException | PermissionDeniedException e)
        {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.CONTENT_NOT_FOUND, // error code
                    "errors.resource_not_found.detail.unknown_resource",
                    e);
        }
    }

    /**
     * Parses the content type string, loads the datasource, workbook or view as the caller and
     * returns the name, type and LUID of its container. A view is located through its workbook, so
     * it reports the workbook's container.
     */
    public TsResponse getLocationForContent(String contentType,
                                            String contentLuid,
                                            IAuthenticatedUser authUser)
    {
        // Declared before the try so it can be read afterwards; past the try it is non-null
        // because a null container throws inside it.
        IContainer contentLocation = null;
        try
        {
            ContentType type = ContentType.fromString(contentType);

            IContentItem content = null;

            if (type == ContentType.DATASOURCE)
            {
                content = m_restApiHelper.getDatasource(authUser, contentLuid);
            }
            else if (type == ContentType.WORKBOOK)
            {
                content = m_restApiHelper.getWorkbook(authUser, contentLuid);
            }
            else if (type == ContentType.VIEW)
            {
                IView view = m_restApiHelper.getView(authUser, contentLuid);
                content = view.getWorkbook();
            }
            else
            {
                // Other types raise NotImplementedException, which is not a RestException and so
                // ends in the generic catch as UNKNOWN_RESOURCE.
                throw new NotImplementedException();
            }

            ContentParams contentParams = new ContentParams(content.getId(), content.getType());
            contentLocation = m_locationService.getContainerForContent(authUser,
                                                                       contentParams);
            if (contentLocation == null)
            {
                // No container for the item becomes a 400 with LOCATION_NOT_FOUND.
                throw new BadRequestRestException(
                        "No location found for the content",
                        RestApiErrorResponseCode.LOCATION_NOT_FOUND, // error code
                        "errors.bad_request.detail.content.location_not_found");
            }
        }
        catch (NotFoundException e)
        {
            throw new ResourceNotFoundRestException("Content not found",
                                                    RestApiErrorResponseCode.CONTENT_NOT_FOUND,
                                                    "errors.resource_not_found.summary", // message key
                                                     contentLuid);
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.GET_LOCATION_FOR_CONTENT_FORBIDDEN,
                    "errors.forbidden.detail.content.get_location", // message key
                    e, authUser.getName(), String.valueOf(contentLuid));
        }
        catch (InvalidParameterException e)
        {
            // InvalidParameterException is reported as a bad request naming the raw contentType
            // string.
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.INVALID_PARAMETER,
                    "errors.bad_request.detail.invalid_parameter",
                    e,
                    contentType);
        }
        catch (RestException e)
        {
            // Rethrown as is so that REST exceptions raised in the try, such as the
            // LOCATION_NOT_FOUND one, are not rewrapped by the generic catch below.
            throw e;
        }
        catch (Exception e)
        {
            // Any other exception is wrapped as UNKNOWN_RESOURCE with no message key or arguments.
            throw new RestException(
                    RestApiErrorResponseCode.UNKNOWN_RESOURCE,
                    null, // message key
                    null, // message args
                    e); // inner
        }

        // Builds the response from the container type's string form, its LUID as a string and its
        // name.
        return CoreContentTypes.createLocationForContentResponse(contentLocation.getContainerType().toString(),
                                                                 contentLocation.getLuid().toString(),
                                                                 contentLocation.getName());
    }

    /**
     * Collects the caller's recent views and workbooks, removes duplicates, resolves their targets
     * and gathers the same supporting data as the favorites list, then builds the recent-items
     * response. Unlike getAllFavorites, only the personal space container lookup depends on the
     * API version.
     */
    public TsResponse getRecentContent(RestApiVersion apiVersion,
                                       IAuthenticatedUser authUser,
                                       RestApiFieldsList fieldsList,
                                       String serverUrl)
    {
        m_logger.debug("get recent content");        
        int siteId = authUser.getSiteId();

        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);
        
        ISite site = m_siteService.getSite(authUser);

        try
        {
            // Only VIEW and WORKBOOK items are requested from the recent-items collector.
            Set<ContentType> contentTypes = new HashSet<>();
            contentTypes.add(ContentType.VIEW);
            contentTypes.add(ContentType.WORKBOOK);
            
            // Uses an empty filter; distinct() removes repeated recent items by their equals
            // before each is wrapped in a GenericContentItem.
            List<GenericContentItem> items = m_commonAppService.collectDataForAllRecentItems(authUser,
                                                                                         contentTypes,
                                                                                         new FilterParams(Collections.emptyList()),
                                                                                         null)
                                                               .recentlyUsedResources()
                                                               .stream()
                                                               .distinct()
                                                               .map(recentItem -> new GenericContentItem(recentItem))
                                                               .collect(Collectors.toList());

            Collection<Integer> publishedDatasourceIds = items.stream()
                    .filter(item -> item.getType() == ContentType.DATASOURCE)
                    .map(item -> item.getId())
                    .collect(Collectors.toList());
            
            // Uses the target already carried by the item when present, otherwise loads it with
            // the service user; items that still resolve to null are dropped.
            List<IContentItem> contentItems = items.stream()
                    .map(item -> (item.getTarget() != null) ? item.getTarget() : getTargetItem(serviceUser, item.getId(), item.getType()))
                    .filter(item -> item != null)
                    .collect(Collectors.toList());
            
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getOwnerIdToOwnerForContent(authUser, contentItems);
            
            Map<Integer, IWorkbook> parentWorkbookIds = m_restApiHelper.getParentWorkbookIdToWorkbookForContent(siteId, contentItems);

            boolean isRefactorProjectFeatureFlagOn = m_featureActivationService.isFeatureActive(
                    "RefactorProject", authUser.getSiteId());

            Map<Integer, IProject> parentProjectsById = Collections.emptyMap();
            Map<ContentType,Map<Integer,IProject>> contentTypeIdProjectMap = Collections.emptyMap();
            // With RefactorProject on, both the items and their parent workbooks go into the
            // type-to-id multimap, so a view keeps its VIEW key and its workbook is added
            // separately; with it off, projects come from parentProjectsById.
            if (isRefactorProjectFeatureFlagOn)
            {
                // go through the items to build the type, id map for project lookup
                Multimap<ContentType, Integer> contentTypeIdMap = ArrayListMultimap.create();
                for (IContentItem contentItem : contentItems)
                {
                    contentTypeIdMap.put(contentItem.getType(), contentItem.getId());
                }

                for (IWorkbook workbook : parentWorkbookIds.values())
                {
                    contentTypeIdMap.put(workbook.getType(), workbook.getId());
                }

                // get the content to project map
                contentTypeIdProjectMap = m_projectService.getContentTypeIdProjectMap(authUser, contentTypeIdMap);
            }
            else
            {
                parentProjectsById = m_restApiHelper.getProjectIdToProjectsForContent(siteId, contentItems);
            }

            // Stays null unless personal space is active for the site and the version is V3.13 or
            // later.
            Map<Integer, IContainer> workbookIdToContainer = null;
            if (isPersonalSpaceEnabledWithRestApiVersion(authUser, apiVersion))
            {
                // Combines recent workbooks with the parent workbooks of the recent items before
                // the container lookup.
                Collection<IContentItem> workbooks = contentItems.stream()
                        .filter(item -> item.getType() == ContentType.WORKBOOK)
                        .collect(Collectors.toList());
                workbooks.addAll(parentWorkbookIds.values());
                workbookIdToContainer = m_locationService.getContentIdToContainerMap(serviceUser, ContentType.WORKBOOK, workbooks);
            }

            Map<Integer, Collection<Integer>> publishedDSIdToUnifiedDSID = m_dataConnectionService.
                    getPublishedDatasourceIdToUnifiedDataConnectionIdMap(serviceUser, publishedDatasourceIds);

            Map<Integer, ImmutablePair<IMaterializedViewService.MaterializedViewStateForResource, Date>> dataAccelerationStatuses =
                    m_restApiMaterializedViewsAppService.getStatusForObjectsEnabledForDataAcceleration(
                        contentItems,
                        authUser);

            // Workbook ids come from the deduplicated recent items, including any whose target
            // failed to resolve.
            Collection<Integer> workbookIds = items.stream()
                    .filter(f -> f.getType() == ContentType.WORKBOOK)
                    .map(item -> item.getId())
                    .collect(Collectors.toList());

            Map<Integer, IView> workbooksToDefaultViews =
                m_workbookService.getDefaultViewsForWorkbooks(serviceUser, workbookIds, false);

            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace",
                    authUser.getSiteId());
            return RecentlyViewedItemsViewModels.createRecentItemsResponse(apiVersion,
                                                                           contentItems,
                                                                           ownerIdToOwner,
                                                                           parentProjectsById,
                                                                           parentWorkbookIds,
                                                                           publishedDSIdToUnifiedDSID,
                                                                           workbooksToDefaultViews,
                                                                           dataAccelerationStatuses,
                                                                           m_urlBuilder,
                                                                           m_app,
                                                                           site,
                                                                           contentTypeIdProjectMap,
                                                                           workbookIdToContainer,
                                                                           isRefactorProjectFeatureFlagOn,
                                                                           isPersonalSpaceFFEnabled);
        }
        catch (PermissionDeniedException e)
        {
            // Permission failures use the workbook query key with the caller's name and LUID.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.QUERY_WORKBOOKS_FORBIDDEN,
                    "errors.forbidden.detail.workbook.query_user_workbooks", // message key
                    e, authUser.getName(), authUser.getUser().getLuid());
        }
        catch (RestException e) 
        {
            // Rethrown unchanged so the generic catch below does not rewrap REST exceptions.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure is wrapped as UNKNOWN_RESOURCE without a message key.
            throw new RestException(
                    RestApiErrorResponseCode.UNKNOWN_RESOURCE,
                    null, // message key
                    null, // message args
                    e); // inner
        }
    }

    /**
     * @param siteId the site to check
     * @return true if all three feature flags are true:
     * EnableCollectionFeatures, UseCollectionsFavorites, DeployCollections
     */
    private boolean isCollectionsFavoritesFeatureEnabled(int siteId)
    {
        // Callers must pass a positive site id; zero or a negative value raises
        // IllegalArgumentException before any flag is read. Example: siteId 0 throws.
        if (siteId <= 0)
        {
            throw new IllegalArgumentException("siteId should not be <= 0 when checking for using collections " +
                    "favorites. It was " + siteId);
        }

        // DeployCollections is an application config flag and is checked first; the two per-site
        // activations are read only when it is set, because && stops at the first false.
        return FeatureFlags.isFeatureFlagSet(m_app, "DeployCollections") &&
                m_featureActivationService.isFeatureActive("EnableCollectionFeatures",
                        siteId) &&
                m_featureActivationService.isFeatureActive("UseCollectionsFavorites",
                        siteId);
    }

    private boolean isPersonalSpaceEnabledWithRestApiVersion(IAuthenticatedUser authUser, RestApiVersion apiVersion)
    {
        // Personal space data is gathered only when the PersonalSpace activation holds for the
        // caller's site and the version is V3.13 or later; the callers leave their container map
        // null otherwise.
        return m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId())
                && apiVersion.isEqualToOrAfter(RestApiVersion.V3_13);
    }
}
