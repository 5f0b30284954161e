/*
 * Serves the web client's remote calls for published connection tables: single-table details, a
 * paged table list, a table's columns, per-action permissions, renaming, describing, and adding or
 * removing tags. Single-table calls turn the client's string id into an integer with
 * UtilMethods.fromString, load the table through the table service, and use its luid for column,
 * action and update calls. The list call reads a page from content search, looks up each distinct
 * parent published connection, and drops tables whose parent could not be found. It then builds
 * favorites, project names, owners and policy-targeted luids from the remaining connections. The
 * injected services are set once in the constructor and hold no per-request state.
 */
package com.elverel.api.webclient.impl.publishedconnections;

import com.google.common.collect.ImmutableList;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.ObjectMapper;
import com.elverel.api.webclient.impl.WebClientCommon;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DataQualityIndicatorViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionColumnListViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionColumnViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionTableDetailsViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionTableListViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableColumn;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableService;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "publishedConnections")
@WebClientApiMethodCollection
public class WebClientPublishedConnectionTablesService {

  private final Logger m_logger = LoggerFactory.getLogger(WebClientPublishedConnectionTablesService.class);
  /**
   * Collaborators are injected through the constructor and never reassigned, so one instance can
   * serve concurrent requests without extra locking in this class.
   */
  private final IPublishedConnectionService m_publishedConnectionService;
  private final IPublishedConnectionTableService m_publishedConnectionTableService;
  private final WebClientCommon m_webClientCommon;
  private final IProjectService m_projectService;
  private final IAuthorizationService m_authorizationService;
  private final IDataQualityService m_dataQualityService;
  private final IUserService m_userService;

  @Autowired
  public WebClientPublishedConnectionTablesService(IPublishedConnectionService publishedConnectionService,
                                                   IPublishedConnectionTableService publishedConnectionTableService,
                                                   IProjectService projectService,
                                                   IAuthorizationService authorizationService,
                                                   IDataQualityService dataQualityService,
                                                   IUserService userService,
                                                   WebClientCommon webClientCommon) {
    m_publishedConnectionService = publishedConnectionService;
    m_publishedConnectionTableService = publishedConnectionTableService;
    m_projectService = projectService;
    m_authorizationService = authorizationService;
    m_dataQualityService = dataQualityService;
    m_userService = userService;
    m_webClientCommon = webClientCommon;
  }

  /**
   * Write and action calls need the table's luid, but clients send an integer resource id as a
   * string. This parses it, loads the table as the calling user, and returns only the luid.
   */
  private UUID getLuidForResourceId(IAuthenticatedUser user, String resourceId) {
    int integerResourceId = UtilMethods.fromString(resourceId);
    IPublishedConnectionTable table = m_publishedConnectionTableService.getTableById(user, integerResourceId);
    return table.getLuidAsUuid();
  }

  /**
   * Same parse and lookup as getLuidForResourceId, but returns the whole table for callers that
   * need more than its luid.
   */
  private IPublishedConnectionTable getTableById(IAuthenticatedUser user, String webClientResourceId) {
    int id = UtilMethods.fromString(webClientResourceId);
    return m_publishedConnectionTableService.getTableById(user, id);
  }

  @RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
  @Instrumented("api.webClient.getPublishedConnectionTable")
  public PublishedConnectionTableDetailsViewModel getPublishedConnectionTable(IAuthenticatedUser user,
                                                                              @PayloadParameter("id") String id) {
    // The table is loaded first because the parent connection id, project id, owner id and luid
    // used by every later step all come from it.
    IPublishedConnectionTable publishedConnectionTable = getTableById(user, id);
    IPublishedConnection publishedConnection = m_publishedConnectionService.getPublishedConnectionById(user, publishedConnectionTable.getParentPublishedConnectionId());
    // Policy targets are fetched per parent connection; the table's own luid is checked against
    // this set when the view model is built.
    Set<UUID> tableLuidsTargetedByPolicy = m_publishedConnectionTableService.getTableLuidsTargetedByPolicy(user, publishedConnection);

    IProject project = m_projectService.getProject(user, publishedConnectionTable.getParentProjectId());
    // The project view model is built with a null third argument, so only the project id and name
    // are filled in here.
    ProjectNameViewModel associatedProject = new ProjectNameViewModel(project.getId(), project.getName(), null);

    // The owner is looked up with a one-element list. If no view model comes back, the call fails
    // with NotFoundException carrying UNEXPECTED_ERROR_OCCURRED, and the message names the table's
    // luid.
    UserViewModel userViewModel = m_webClientCommon.getUserViewModels(user, Collections.singletonList(publishedConnectionTable.getOwnerId())).stream()
            .findFirst().orElseThrow(() -> new NotFoundException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
                    String.format("No owner found for publishedConnectionTable id = %s", publishedConnectionTable.getLuid())));

    // Columns are fetched by the table's luid, not its integer id.
    Collection<IPublishedConnectionTableColumn> columns = m_publishedConnectionTableService.getTableColumns(user, publishedConnectionTable.getLuidAsUuid());

    // Data quality indicators are requested for content type VIRTUALCONNECTIONTABLE with the
    // table's integer id, and a fresh empty HashMap is passed on each call.
    List<DataQualityIndicatorViewModel> dataQualityIndicatorViewModels = PublishedConnectionMapper.getDataQualityIndicatorViewModels(m_dataQualityService, m_userService, user, ContentType.VIRTUALCONNECTIONTABLE, publishedConnectionTable.getId(), new HashMap<>());

    // The favorite flag checks this table's id against the user's full favorite list. The policy
    // flag checks its luid against the parent connection's targeted set.
    return PublishedConnectionMapper.mapFromPublishedConnectionTable(
            publishedConnectionTable,
            columns,
            dataQualityIndicatorViewModels,
            associatedProject,
            userViewModel,
            m_publishedConnectionTableService.getFavoriteTableIds(user).contains(publishedConnectionTable.getId()),
            tableLuidsTargetedByPolicy.contains(publishedConnectionTable.getLuidAsUuid()));
  }

  @RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
  @Instrumented("api.webClient.getPublishedConnectionTables")
  public PublishedConnectionTableListViewModel getPublishedConnectionTables(IAuthenticatedUser user,
      @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
      @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
      @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
    // Get Tables from the Search Service
    PageOfItems<IPublishedConnectionTable> pageOfVirtualConnectionTables = m_publishedConnectionTableService.getTablesFromContentSearch(
        user,
        ObjectMapper.mapFilterParams(filterParams),
        ObjectMapper.mapSortOrderClauses(sortOrderClauses),
        ObjectMapper.mapPagingParams(pagingParams));
    //Get owning Published Connections
    final Map<Integer, IPublishedConnection> ownerPublishedConnectionById = getAssociatedPublishedConnections(user, pageOfVirtualConnectionTables.itemsInPage);

    //filter out tables in page that do not have associated Published Connections, and adjust total count
    pageOfVirtualConnectionTables = filterOutOrphanedTables(pageOfVirtualConnectionTables, ownerPublishedConnectionById.keySet());

    // Collects the ids of tables that survived orphan filtering, so favorites below are limited to
    // tables actually returned in this page.
    Set<Integer> publishedConnectionTableIds = pageOfVirtualConnectionTables.itemsInPage.stream().map(t -> t.getId()).collect(Collectors.toSet());

    //Get favorite ids
    List<String> favorites = m_publishedConnectionTableService.getFavoriteTableIds(user)
            .stream()
            .filter(f -> publishedConnectionTableIds.contains(f))
            .map(f -> f.toString())
            .collect(Collectors.toList());

    // Project names are resolved from the parent connection ids, not the table ids, using content
    // type VIRTUALCONNECTION. Every key comes from a table in this page.
    List<ProjectNameViewModel> projectNameViewModels = this.m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.VIRTUALCONNECTION, ImmutableList.copyOf(ownerPublishedConnectionById.keySet()));

    //Get Users
    Set<Integer> ownerIds = new HashSet<>();
    // Owners gathered here are the parent connections' owners, not the tables' owners. Policy
    // targets are merged across all parent connections into one set, costing one service call per
    // distinct connection.
    Set<UUID> tableLuidsWithPolicy = new HashSet<>();
    for (IPublishedConnection pconn : ownerPublishedConnectionById.values()) {
      ownerIds.add(pconn.getOwnerId());
      tableLuidsWithPolicy.addAll(m_publishedConnectionTableService.getTableLuidsTargetedByPolicy(user, pconn));
    }
    List<UserViewModel> users = m_webClientCommon.getUserViewModels(user, ownerIds);

    // The mapper runs as the site's service process user rather than the requesting user. Total
    // count and moreItems come from the filtered page.
    return new PublishedConnectionTableListViewModel(
        pageOfVirtualConnectionTables.totalCount,
        pageOfVirtualConnectionTables.moreItems,
        PublishedConnectionMapper.mapFromPublishedConnectionTables(
            m_dataQualityService,
            m_userService,
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
            m_projectService,
            pageOfVirtualConnectionTables.itemsInPage,
            tableLuidsWithPolicy),
        favorites,
        users,
        projectNameViewModels);
  }

  /**
   * @return a new page of tables whose set does not contain any tables that do not have an owning published connection In that page.
   *         The PageOfItems#totalCount is adjusted accordingly.
   */
  private PageOfItems<IPublishedConnectionTable> filterOutOrphanedTables(PageOfItems<IPublishedConnectionTable> pageOfTables, Set<Integer> pconnIdsThatExist) {
    // Keeps only tables whose parent connection id is in the set of connections that were found.
    List<IPublishedConnectionTable> newTableList = pageOfTables.itemsInPage
        .stream()
        .filter(t -> pconnIdsThatExist.contains(t.getParentPublishedConnectionId()))
        .collect(Collectors.toList());
    // Only orphans inside this page are subtracted. Example: a page of 10 items with totalCount
    // 57, two of which have no parent, becomes 8 items with totalCount 55; orphans on other pages
    // still count in the total. moreItems is copied unchanged.
    int orphanedTableCount = pageOfTables.itemsInPage.size() - newTableList.size();
    int newTotalCount = pageOfTables.totalCount - orphanedTableCount;

    return new PageOfItems<>(newTableList, newTotalCount, pageOfTables.moreItems);
  }

  /**
   * Fetches each parent connection once, thanks to distinct, and returns them keyed by connection
   * id. A connection that throws NotFoundException is simply absent from the map, which is what
   * filterOutOrphanedTables relies on. Any other exception propagates and fails the whole list
   * call.
   */
  private Map<Integer, IPublishedConnection> getAssociatedPublishedConnections(IAuthenticatedUser actor, Collection<IPublishedConnectionTable> tables) {
    return tables
            .stream()
            .map(IPublishedConnectionTable::getParentPublishedConnectionId)
            .distinct()
            .flatMap(pconnId -> {
              // flatMap with a one-or-zero element stream lets a missing connection drop out of
              // the result instead of adding a null value, which Collectors.toMap would reject.
              try {
                IPublishedConnection pconn = m_publishedConnectionService.getPublishedConnectionById(actor, pconnId);
                return Stream.of(pconn);
              } catch (NotFoundException nfe) {
                return Stream.empty();
              }
            })
            .collect(Collectors.toMap(p -> p.getId(), p -> p));
  }

  /**
   * @param user                the user for which the request is performed
   * @param id                  The ID of the parent table for which the list is retrieved. Would
   *                            normally be a resource ID.
   * @param pagingParams        Optional; currently ignored.
   * @param filterParams        Optional; currently ignored.
   * @param sortOrderClauses    Optional; currently ignored.
   * @return All columns from a certain table in a single, unpaged list.
   */
  @RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
  @Instrumented("api.webClient.getPublishedConnectionColumns")
  public PublishedConnectionColumnListViewModel getPublishedConnectionColumns(IAuthenticatedUser user,
                                                                              @PayloadParameter("id") String id,
                                                                              @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                                                              @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                                                              @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
    // The string id is parsed and the table loaded as the user, so a table the user cannot load
    // fails here before any columns are read.
    int resourceId = UtilMethods.fromString(id);
    IPublishedConnectionTable publishedConnectionTable = m_publishedConnectionTableService.getTableById(user, resourceId);
    UUID tableLuid = publishedConnectionTable.getLuidAsUuid();
    Collection<IPublishedConnectionTableColumn> columns = m_publishedConnectionTableService.getTableColumns(user, tableLuid);
    List<PublishedConnectionColumnViewModel> mappedColumns = PublishedConnectionMapper.mapFromPublishedConnectionTableColumns(columns);
    // All columns are returned in one list, so the count is the list size and moreItems is always
    // false. Paging, filter and order parameters are not used.
    return new PublishedConnectionColumnListViewModel(mappedColumns.size(), false, mappedColumns);
  }

  @RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
  @Instrumented("api.webClient.getPublishedConnectionTableActions")
  public Map<String, Boolean> getPublishedConnectionTableActions(IAuthenticatedUser user, @PayloadParameter("id") String id) {
    // The id is resolved to a luid first because table actions are looked up by luid.
    UUID luid = getLuidForResourceId(user, id);
    Map<ContentAction, Boolean> permissionMap = m_publishedConnectionTableService.getTableActions(user, luid);
    // Starts as an empty map, so a null or empty permission map yields an empty result rather than
    // null.
    Map<String, Boolean> actionPermissions = Collections.emptyMap();

    if (permissionMap != null && permissionMap.size() > 0) {
      // Converts each ContentAction key to its client-facing string with ContentActionsHelper.
      // Collectors.toMap needs these strings to be distinct across the actions returned.
      actionPermissions = permissionMap.entrySet().stream()
              .collect(Collectors.toMap(
                      p -> ContentActionsHelper.getContentActionString(p.getKey()),
                      p -> p.getValue()));
    } else {
      // A missing or empty permission map is only logged; the caller still receives the empty map.
      m_logger.warn("No action found.");
    }

    return actionPermissions;
  }

  @RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
  @Instrumented("api.webClient.setPublishedConnectionTableName")
  public void setPublishedConnectionTableName(IAuthenticatedUser user, @PayloadParameter("id") String id, @PayloadParameter("name") String newName) {
    // The name change is applied by luid after resolving the client id, so an unparseable or
    // unloadable id fails before any update.
    UUID luid = getLuidForResourceId(user, id);
    m_publishedConnectionTableService.updateTableName(user, luid, newName);
  }

  @RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
  @Instrumented("api.webClient.setPublishedConnectionTableDescription")
  public void setPublishedConnectionTableDescription(IAuthenticatedUser user, @PayloadParameter("id") String id, @PayloadParameter("description") String newDescription) {
    // Same id-to-luid resolution as the rename call, followed by the description update.
    UUID luid = getLuidForResourceId(user, id);
    m_publishedConnectionTableService.updateTableDescription(user, luid, newDescription);
  }

  @RemotedMethod
  @Instrumented("api.webClient.removeTagsFromPublishedConnectionTables")
  public BatchedVoidActionResultViewModel removeTagsFromPublishedConnectionTables(IAuthenticatedUser user,
                                                                                  @PayloadParameter("ids") List<String> ids,
                                                                                  @PayloadParameter("tags") List<String> tags) {
    // Copying the tags into a set drops duplicate tag names before the per-table calls.
    Set<String> tagsSet = new HashSet<>(tags);
    // Each id in ids is handed to the lambda by ForEachTargetById, which builds the batched
    // result; the id is passed to removeTableTags as received, without a luid lookup.
    return ForEachTargetById.execute(id -> m_publishedConnectionTableService.removeTableTags(user, id, tagsSet), ids);
  }

  @RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
  @Instrumented("api.webClient.addTagsToPublishedConnectionTables")
  public BatchedVoidActionResultViewModel addTagsToPublishedConnectionTables(IAuthenticatedUser user,
                                                                             @PayloadParameter("ids") List<String> ids,
                                                                             @PayloadParameter("tags") List<String> tags) {
    Set<String> tagsSet = new HashSet<>(tags);
    // All ids are parsed up front so the tables can be loaded in one batch call instead of one
    // lookup per id.
    List<Integer> integerIds = ids.stream().map(UtilMethods::fromString).collect(Collectors.toList());
    // Maps each loaded table's integer id to its luid. Ids for tables the batch lookup does not
    // return have no entry in this map.
    Map<Integer, UUID> idsToLuidMap = m_publishedConnectionTableService.getTablesByIds(user, integerIds)
            .stream()
            .collect(Collectors.toMap(IPublishedConnectionTable::getId, IPublishedConnectionTable::getLuidAsUuid));
    return ForEachTargetById.execute(id -> {
      // When the map has no luid for the id, an error is logged and no tags are added for that id;
      // tagging of the remaining ids continues.
      if (idsToLuidMap.containsKey(id)) {
        UUID luid = idsToLuidMap.get(id);
        m_publishedConnectionTableService.addTableTags(user, luid, tagsSet);
      } else {
        m_logger.error("No matching luid is found for resourceId ({})", id);
      }
    }, ids);
  }
}
