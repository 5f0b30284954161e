/*
 * Exposes lens operations to the web client as remoted methods: listing a page of lenses, fetching
 * one lens with its owner, project, datasource and favorite flag, reporting the actions a user may
 * take, and batch delete, move and owner change. Each method parses string ids from the payload
 * into ints, calls the lens service with the authenticated user, and wraps the results in view
 * models. Listing maps web paging, filter and sort parameters to domain types, then gathers lens
 * and owner ids in one pass so users, project names and favorites are each fetched with one call
 * for the whole page.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.lenses.DetailedLensViewModel;
import com.elverel.api.webclient.viewmodels.lenses.LensDatasourceViewModel;
import com.elverel.api.webclient.viewmodels.lenses.LensListViewModel;
import com.elverel.api.webclient.viewmodels.lenses.LensViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "nlp-sm")
@WebClientApiMethodCollection
public class WebClientLensAppService
  {

    /**
     * Collaborators are set once by the constructor and never reassigned; the class keeps no
     * per-request state between calls.
     */
    private final ILensService  m_lensService;
    private final WebClientCommon m_webClientCommon;
    private final IDataConnectionService m_dataConnectionService;
    private final IFeatureActivationService m_featureActivationService;
    private final IAppConfig m_app;

    private final Logger m_logger = LoggerFactory.getLogger(WebClientLensAppService.class);

    // spring constructor injection
    @Autowired
    public WebClientLensAppService(
            ILensService lensService,
            WebClientCommon webClientCommon,
            IDataConnectionService dataConnectionService,
            IAppConfig app,
            IFeatureActivationService featureActivationService)
    {
      m_lensService = lensService;
      m_webClientCommon = webClientCommon;
      m_dataConnectionService = dataConnectionService;
      m_app = app;
      m_featureActivationService = featureActivationService;
    }

    @Instrumented("api.webClient.getLenses")
    @RemotedMethod
    public LensListViewModel getLenses(
            IAuthenticatedUser user,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
      // When the collections-favorites feature is active, the user's filter has its favorites
      // filter rewritten for lens content before mapping, so the rewritten filter is the one the
      // service receives.
      if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites"))
      {
        m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams, ContentType.LENS);
      }

      // Web-facing filter, sort and paging objects are converted to their domain counterparts; any
      // of the three may be absent because the payload marks them optional.
      com.elverel.domain.FilterParams domainFilterParams = ObjectMapper.mapFilterParams(filterParams);
      List domainSortOrderClauses= ObjectMapper.mapSortOrderClauses(sortOrderClauses);
      com.elverel.domain.PagingParams domainPagingParams = ObjectMapper.mapPagingParams(pagingParams);

      PageOfItems<ILens> pageOfLenses = m_lensService.getLensesForUser(
              user,
              domainFilterParams,
              domainSortOrderClauses,
              domainPagingParams
      );

      // An empty page returns early with the total count, an empty lens list and null users,
      // project names and favorites, skipping three lookups that would only get empty id lists.
      // For example, requesting a page past the end with 40 lenses in total yields count 40 and no
      // items.
      if (pageOfLenses.itemsInPage.size() == 0)
      {
        return new LensListViewModel(pageOfLenses.totalCount, new ArrayList<>(), null, null, null);
      }

      // Owner ids go in a set so an owner of several lenses on the page is looked up once; lens
      // ids stay a list in page order.
      Set<Integer> ownerIds = new HashSet<>();
      List<Integer> lensIds = new ArrayList<>();
      // The helper fills lensIds and ownerIds as a side effect, so both must be populated here
      // before the lookups below use them.
      List<LensViewModel> lensViewModels = createLensViewModelsFromLenses(pageOfLenses, lensIds, ownerIds);

      List<UserViewModel> userViewModels = m_webClientCommon.getUserViewModels(user, ownerIds);
      List<ProjectNameViewModel> projectNameViewModels = m_webClientCommon.createProjectNameViewModelsFromContentIds(
              user,
              ContentType.LENS,
              lensIds);
      // Favorites come back as string ids, limited to lenses on this page.
      Set<String> favorites = getFavoriteLensIds(user, lensIds);

      return new LensListViewModel(
              pageOfLenses.totalCount,
              lensViewModels,
              userViewModels,
              projectNameViewModels,
              favorites);
    }

    @Instrumented("api.webClient.getLens")
    @RemotedMethod
    public DetailedLensViewModel getLens(
        IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) String id) throws Exception
    {
      // The id string is parsed for service calls, while the original string is kept for the
      // favorite check at the end, which compares string ids.
      int lensId = UtilMethods.fromString(id);
      ILens lens;
      try
      {
        lens = m_lensService.getLensById(user, lensId);
      }
      catch (Exception e)
      {
        // The failure is logged with the parsed id and the same exception is rethrown, so callers
        // still see the service's original error.
        m_logger.error("Failed to get lens for id : {}", lensId);
        throw e;
      }

      // A null lens becomes a lens-not-found error rather than an empty view model.
      if (lens == null)
      {
        throw new NotFoundException(CommonErrorCode.LENS_NOT_FOUND);
      }
      // Querying favorites for just this lens gives either an empty set or a set holding its id as
      // a string.
      final Set<String> favoritedLenses = getFavoriteLensIds(user, Lists.newArrayList(lensId));

      final List<UserViewModel> userViewModels =
        m_webClientCommon.getUserViewModels(user, Lists.newArrayList(lens.getOwnerId()));
      // Owner and project lookups can return empty lists; the first element is used when present,
      // otherwise null is passed on.
      final UserViewModel userViewModel = userViewModels.size() > 0 ? userViewModels.get(0) : null;
      final List<ProjectNameViewModel> projectNames =
        m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.LENS, Collections.singletonList(lens.getId()));
      final ProjectNameViewModel projectName = projectNames.size() > 0 ? projectNames.get(0) : null;

      // Datasource problems never fail the request; the helper returns null and the detailed view
      // is built without datasource details.
      final LensDatasourceViewModel datasource = getDatasource(user, lens.getDatasourceId());
      // The favorite flag checks the payload string against ids made by String.valueOf, so "42"
      // matches the favorite produced from lens 42.
      return new DetailedLensViewModel(lens,
              userViewModel,
              projectName,
              datasource,
              favoritedLenses.contains(id));
    }


    @RemotedMethod
    @Instrumented("api.webClient.getLensActions")
    public Map<String, Boolean> getLensActions(
            IAuthenticatedUser user,
            @PayloadParameter("id") String id)
    {
      int lensId = UtilMethods.fromString(id);
      Map<String, Boolean> actionsMap = Maps.newHashMap();
      // The service reports a permission flag per domain content action for this lens.
      Map<ContentAction, Boolean> permissionMap = m_lensService.getLensActions(user,lensId);

      // Each action key is converted to the string name the web client uses; its boolean flag is
      // copied unchanged.
      for (Map.Entry<ContentAction, Boolean> entry : permissionMap.entrySet())
      {
        actionsMap.put(ContentActionsHelper.getContentActionString(entry.getKey()), entry.getValue());
      }

      return actionsMap;
    }

    @RemotedMethod
    @Instrumented("api.webClient.deleteLenses")
    public BatchedVoidActionResultViewModel deleteLenses(
        IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
      // The ids and a per-id delete action are handed to ForEachTargetById, which builds the
      // batched result returned to the client.
      return ForEachTargetById.execute(id -> m_lensService.deleteLensById(user, id), ids);
    }

    @RemotedMethod
    @Instrumented("api.webClient.moveLensesToProject")
    public BatchedVoidActionResultViewModel moveLensesToProject(
        IAuthenticatedUser user,
        @PayloadParameter(value = "projectId", required = true) String projectId,
        @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
      // The project id is parsed once outside the lambda, so the same int is captured for every
      // lens in the batch.
      int projectIdInt = UtilMethods.fromString(projectId);
      return ForEachTargetById.execute(id -> m_lensService.moveLens(user, id, projectIdInt), ids);
    }

    @RemotedMethod
    @Instrumented("api.webClient.setLensesOwner")
    public BatchedVoidActionResultViewModel setLensesOwner(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ownerId", required = true) String ownerId,
            @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // The owner id is parsed once and captured, so every lens in the batch is given the same
        // new owner.
        int ownerIdInt = UtilMethods.fromString(ownerId);
        return ForEachTargetById.execute(id -> m_lensService.updateLensOwner(user, id, ownerIdInt), ids);
    }

    /**
     * Builds one view model per lens and, in the same pass, appends to the caller's lensIds and
     * ownerIds; both must be mutable. For lenses (1, owner 7) and (2, owner 7), lensIds becomes
     * [1, 2] and a set of owners becomes {7}.
     */
    private List<LensViewModel> createLensViewModelsFromLenses(
            PageOfItems<ILens> pageOfLenses,
            List<Integer> lensIds,
            Collection<Integer> ownerIds)
    {
      List<LensViewModel> lensViewModels = new ArrayList<>();

      for (ILens lens : pageOfLenses.itemsInPage)
      {
        lensViewModels.add(new LensViewModel(lens));
        lensIds.add(lens.getId());
        ownerIds.add(lens.getOwnerId());
      }
      return lensViewModels;
    }


    private LensDatasourceViewModel getDatasource(IAuthenticatedUser user, int datasourceId)
    {
      IUnifiedDataConnection publishedDatasource;

      try
      {
        // The datasource is resolved in two steps: the published datasource id maps to a unified
        // data connection id, which then yields the published datasource as seen by this user.
        int udcId = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(datasourceId);
        publishedDatasource = m_dataConnectionService.getPublishedDatasourceFromUnifiedDataConnectionId(user, udcId);
      }
      catch (Exception e)
      {
        // An exception from either step is logged with the datasource id and treated as if no
        // datasource were found.
        m_logger.error("Failed to get datasource information in GetLens webclient API, datasourceId : {}. " + e.toString(), datasourceId);
        publishedDatasource = null;
      }

      // A missing datasource gives null, which the detailed lens view accepts.
      if (publishedDatasource == null)
      {
        return null;
      }

      return new LensDatasourceViewModel(publishedDatasource.getId(),
          publishedDatasource.getDatasourceLuid(),
          publishedDatasource.getName(),
          publishedDatasource.getDescription(),
          publishedDatasource.getDatasourceId(),
          publishedDatasource.getRepositoryUrl());
    }

    private Set<String> getFavoriteLensIds(
        IAuthenticatedUser user,
        List<Integer> lensIds)
    {
      Set<String> favoriteLensIds = new HashSet<>();
      // When lens favoriting is disabled the empty set is returned, so no lens is marked as a
      // favorite.
      if (m_lensService.isNLPAskDataLensFavoritingEnabled())
      {
        // All of the user's favorite lens ids are fetched and then filtered to the requested ones;
        // for requested [3, 5, 9] and favorites {5, 9, 12}, the result is {"5", "9"}.
        Set<Integer> favoriteLensIdsSet = m_lensService.getFavoriteLensIds(user);

        // Only return the intersection of the requested lenses and the user's favorites
        favoriteLensIds.addAll(lensIds
                .stream()
                .filter(contentId -> favoriteLensIdsSet.contains(contentId))
                .map(id -> String.valueOf(id))
                .collect(Collectors.toSet()));
      }

      return favoriteLensIds;
    }
}
