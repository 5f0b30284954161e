/*
 * Serves data-role requests from the web client. Each public method takes the authenticated user
 * and payload values, turns string ids into ints with UtilMethods.fromString, calls the injected
 * IDataRoleService, and shapes the answer into view models. The listing path maps the web filter,
 * sort and paging types to domain types and fetches one page. It then fills in owners, project
 * names and favorites, plus containers when the PersonalSpace feature is active, all keyed by ids
 * gathered in one pass over that page. The move, delete and set-owner calls pass each id to
 * ForEachTargetById, which returns one batched result, and the class itself holds only final
 * fields set in the constructor.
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
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.dataRoles.DataRoleListViewModel;
import com.elverel.api.webclient.viewmodels.dataRoles.DataRoleViewModel;
import com.elverel.api.webclient.viewmodels.dataRoles.DetailedDataRoleViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.model.IndexingStatusResponseModel;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "nlp-sm")
public class WebClientDataRoleAppService {

  private final IAppConfig m_app;
  /**
   * Feature flags are checked per site, using the site id of the calling user, on every request
   * rather than cached here.
   */
  private final IFeatureActivationService m_featureActivationService;
  /**
   * Shared helper that builds user, project-name and container view models and rewrites the
   * favorites filter entry.
   */
  private final WebClientCommon m_webClientCommon;
  private final IDataRoleService m_dataRoleService;
  private final Logger m_logger = LoggerFactory.getLogger(WebClientDataRoleAppService.class);

  /**
   * Spring supplies all four collaborators, and none of them is replaced after construction.
   */
  @Autowired
  public WebClientDataRoleAppService(
    IDataRoleService dataRoleService,
    WebClientCommon webClientCommon,
    IAppConfig app,
    IFeatureActivationService featureActivationService) {
    m_dataRoleService = dataRoleService;
    m_webClientCommon = webClientCommon;
    m_app = app;
    m_featureActivationService = featureActivationService;
  }

  @ApiRegistry(teamAlias = "nlp-sm",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"solr"},
    supports = {"DataRoles"})
  @RemotedMethod
  @Instrumented("api.webClient.getDataRoles")
  public DataRoleListViewModel getDataRoles(IAuthenticatedUser user,
                                            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {

    // The rewrite must run before the mapping below so that the domain filter carries the
    // rewritten isFavorites entry rather than the raw one from the client.
    if (m_featureActivationService.isFeatureActive("UseCollectionsFavorites", user.getSiteId())) {
      // if the feature is activated - now is the time to rewrite the user's isFavorites Filter entry
      m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams, ContentType.DATAROLE);
    }

    com.elverel.domain.FilterParams domainFilterParams = ObjectMapper.mapFilterParams(filterParams);

    // The sort clauses come back as a raw List, and they are passed on to the service unchanged.
    List domainSortOrderClauses = ObjectMapper.mapSortOrderClauses(sortOrderClauses);
    com.elverel.domain.PagingParams domainPagingParams = ObjectMapper.mapPagingParams(pagingParams);

    PageOfItems<IDataRole> dataRoles = m_dataRoleService.getDataRolesForUser(
            user, domainFilterParams, domainSortOrderClauses, domainPagingParams);

    // On an empty page the owner, project, favorite and container lookups are skipped and those
    // parts are null. The total count is still passed through, so a request past the last page
    // reports the true total with no items.
    if (dataRoles.itemsInPage.size() == 0)
    {
      return new DataRoleListViewModel(
              dataRoles.totalCount,
              new ArrayList<>(),
              null,
              null, null, null);
    }

    // Owners are deduplicated while content ids keep page order. For example, roles 4, 5 and 6
    // owned by users 7, 7 and 9 give contentIds [4, 5, 6] and userSet {7, 9}.
    Set<Integer> userSet = new HashSet<>();
    List<Integer> contentIds = new ArrayList<>();
    List<DataRoleViewModel> dataRoleViewModels = createDataRoleViewModelsFromDataRoles(dataRoles, contentIds, userSet);

    List<UserViewModel> users = m_webClientCommon.getUserViewModels(user, userSet);
    List projectUuidObjects = m_webClientCommon.createProjectNameViewModelsFromContentIds(
            user, ContentType.DATAROLE, contentIds);

    // Containers stay null unless PersonalSpace is active for the site, so the view model must
    // accept a null collection here.
    Collection containersCollection = null;
    if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
      containersCollection = m_webClientCommon
              .createContainerViewModelsFromContentItems(user, ContentType.DATAROLE, dataRoles.itemsInPage);
    }

    return new DataRoleListViewModel(
            dataRoles.totalCount,
            dataRoleViewModels,
            users,
            projectUuidObjects, getFavoriteDataRoleIds(user, contentIds), containersCollection);
  }

  @ApiRegistry(teamAlias = "nlp-sm",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"solr"},
    supports = {"DataRoles"})
  @RemotedMethod
  @Instrumented("api.webClient.getDataRoleActions")
  public Map<String, Boolean> getDataRoleActions(
          IAuthenticatedUser user, @PayloadParameter(value = "id") String id) {
    int dataRoleId = UtilMethods.fromString(id);
    Map<String, Boolean> actionsMap = Maps.newHashMap();
    // Each ContentAction key is turned into its client string, and its allowed flag is kept as is.
    Map<ContentAction, Boolean> innerActions = m_dataRoleService.getDataRoleActions(user, dataRoleId);
    for (Map.Entry<ContentAction, Boolean> innerAction : innerActions.entrySet()) {
      actionsMap.put(ContentActionsHelper.getContentActionString(innerAction.getKey()), innerAction.getValue());
    }
    return actionsMap;
  }

  @ApiRegistry(teamAlias = "nlp-sm",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"solr"},
    supports = {"DataRoles"})
  @RemotedMethod
  @Instrumented("api.webClient.moveDataRolesToProject")
  public BatchedVoidActionResultViewModel moveDataRolesToProject(IAuthenticatedUser user,
                                                                 @PayloadParameter(value = "projectId", required = true) String projectId,
                                                                 @PayloadParameter(value = "ids", required = true) List<String> ids) {
    // The target project id is parsed once, before any role is touched, so a bad projectId fails
    // the call before the batch starts.
    int targetProjectId = UtilMethods.fromString(projectId);
    return ForEachTargetById.execute(id -> m_dataRoleService.moveDataRole(user, id, targetProjectId), ids);
  }

  /**
   * Fills the two caller-supplied collections as side outputs while building the view models in
   * page order. getDataRoles relies on these to run its follow-up lookups without a second pass.
   */
  private List<DataRoleViewModel> createDataRoleViewModelsFromDataRoles(
          PageOfItems<IDataRole> dataRoles,
          List<Integer> contentIds,
          Collection<Integer> userSet) {

    List<DataRoleViewModel> dataRoleViewModels = new ArrayList<>();
    for (IDataRole dataRole : dataRoles.itemsInPage) {
      dataRoleViewModels.add(new DataRoleViewModel(dataRole));

      contentIds.add(dataRole.getId());
      userSet.add(dataRole.getOwnerId());
    }
    return dataRoleViewModels;
  }

  /**
   * Returns the favorites as strings so that callers can test them against the client's string
   * ids. For example, contentIds [4, 5, 6] with favorites {5, 9} yields {"5"}. Ids that are
   * favorites but not in contentIds are dropped.
   */
  private Set<String> getFavoriteDataRoleIds(IAuthenticatedUser user, List<Integer> contentIds) {
    Set<String> favoriteIds = new HashSet<>();

    // Keep only the given ids that are among the user's favorites
    Set<Integer> dataRoleFavorites = m_dataRoleService.getFavoriteDataRoleIds(user);
    favoriteIds.addAll(
            contentIds.stream()
                    .filter(dataRoleFavorites::contains)
                    .map(String::valueOf)
                    .collect(Collectors.toSet()));
    return favoriteIds;
  }

  @ApiRegistry(teamAlias = "nlp-sm",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"nlp service","solr"},
    supports = {"DataRoles"})
  @RemotedMethod
  @Instrumented("api.webClient.getDataRole")
  public DetailedDataRoleViewModel getDataRole(IAuthenticatedUser user, @PayloadParameter(value = "id", required = true) String id)
          throws Exception {

    // The string id is parsed before the try block, so a parse failure is not logged by the
    // handler below.
    int dataRoleId = UtilMethods.fromString(id);
    IDataRole dataRole;
    try {
      dataRole = m_dataRoleService.getDataRoleWithValues(user, dataRoleId);
    } catch (Exception e) {
      // The log records the parsed id, and the exception is rethrown so the remoting layer still
      // sees the failure.
      m_logger.error("Failed to get dataRole for id : {}", dataRoleId);
      throw e;
    }

    // A single-element list holding the owner's id, reused only to call the batch user lookup.
    List<Integer> contentIds = Lists.newArrayList(dataRole.getOwnerId());
    List<UserViewModel> users = m_webClientCommon.getUserViewModels(user, contentIds);
    // The owner stays null if the lookup returns no view model for that id.
    UserViewModel ownerModel = users.size() > 0 ? users.get(0) : null;

    List<Integer> favoriteContentIds = Lists.newArrayList(dataRoleId);
    // The favorites lookup is limited to this one role. The set holds String.valueOf(dataRoleId)
    // when the role is a favorite, so contains(id) is true when the client sent that same form,
    // for example "12".
    Set<String> favoritedDataRoles = getFavoriteDataRoleIds(user, favoriteContentIds);

    return new DetailedDataRoleViewModel(
      dataRole, ownerModel, favoritedDataRoles.contains(id));
  }


  @ApiRegistry(teamAlias = "nlp-sm",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"nlp service","solr"},
    supports = {"DataRoles"})
  @RemotedMethod
  @Instrumented("api.webClient.deleteDataRoles")
  public BatchedVoidActionResultViewModel deleteDataRoles(IAuthenticatedUser user,
                                                          @PayloadParameter(value = "ids", required = true) List<String> ids) {
    // Each id is deleted independently through ForEachTargetById, which gathers the results into
    // one batched view model.
    return ForEachTargetById.execute(id -> m_dataRoleService.deleteDataRoleById(user, id), ids);
  }

  @ApiRegistry(teamAlias = "nlp-sm",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = "solr",
    supports = {"DataRoles"})
  @RemotedMethod
  @Instrumented("api.webClient.setDataRolesOwner")
  public BatchedVoidActionResultViewModel setDataRolesOwner(
          IAuthenticatedUser user,
          @PayloadParameter(value = "ownerId", required = true) String ownerId,
          @PayloadParameter(value = "ids", required = true) List<String> ids) {
    // The new owner id is parsed once and applied to every id in the list.
    int targetOwnerId = UtilMethods.fromString(ownerId);
    return ForEachTargetById.execute(id -> m_dataRoleService.updateDataRoleOwner(user, id, targetOwnerId), ids);
  }

  @ApiRegistry(teamAlias = "nlp-sm",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"nlp service"},
    supports = {"DataRoles"})
  @RemotedMethod
  @Instrumented("api.webClient.getIndexingStatus")
  public IndexingStatusResponseModel getIndexingStatus(
          IAuthenticatedUser user, @PayloadParameter(value = "field_concept_uri") String fieldConceptURI)
          throws Exception  {
    // This instance is only a starting value. On success it is replaced by the service result, and
    // on failure the exception is logged with the URI and rethrown, so the default is not returned
    // then.
    IndexingStatusResponseModel indexingStatusResponseModel = new IndexingStatusResponseModel();

    try {
      indexingStatusResponseModel = m_dataRoleService.getFieldConceptIndexingStatus(user, fieldConceptURI);
    } catch (Exception e) {
      m_logger.error("Failed to get indexing status for fieldConceptURI: {}", fieldConceptURI);
      throw e;
    }
    return indexingStatusResponseModel;
  }
}
