package com.elverel.domain.content.flows;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.flows.search.IFlowSearchService;
import com.elverel.domain.content.flows.settings.FlowUserSettingsManager;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.keychain.Keychain;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component(value = "VizPortalFlowService")
// The delayed instantiation is necessary due to circular references within the Spring context
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow>
    implements IFlowService, IContentPermissionProvider, IContentProvider {
  protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);
  private final IUserService m_userService;
  private final IAuthorizationService m_authorizationService;
  private final IFlowDao m_flowDao;
  private final IFlowRunService m_flowRunService;
  private final IKeychainService m_keychainService;
  private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;
  private final IFavoritesService m_favoritesService;
  private final ServerConnectionsHelper m_serviceConnectionsHelper;
  private final FlowUserSettingsManager m_flowUserSettingsManager;
  private final IFlowSearchService m_flowSearchService;

  private boolean m_isMaestroServerV1Enabled;

  public PageOfItems<IFlowOutputStepRun> getFlowOutputStepRuns(
      IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    checkMaestroFeatureFlag();
    if (!m_siteSettingsService.isSchedulingFlowsEnabled(user, user.getSiteId())) {
      throw new ForbiddenOperationException(FlowErrorCode.FLOW_SCHEDULING_DISABLED_ON_SITE);
    }

    int flowId = extractFlowId(filterParams);
    // Check if user can read the flow
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);
    // get flow output step runs
    return m_flowRunService.getFlowOutputStepRuns(filterParams, sortOrderClauses, pagingParams);
  }

  public Map<Integer, Long> getFlowOutputStepIdToRunCountMapForFlow(IAuthenticatedUser user,
                                                                    FilterParams filterParams) {
    checkMaestroFeatureFlag();
    int flowId = extractFlowId(filterParams);

    // Check if user can read the flow
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

    return m_flowRunService.getFlowOutputStepIdToRunCountMap(filterParams);
  }

  public List<IFlowOutputStepRun> getMostRecentFlowOutputStepRunsForFlows(
      IAuthenticatedUser user, List<Integer> flowIds, boolean completedRunsOnly, boolean excludeDeleted) {
    checkMaestroFeatureFlag();
    // Check if user can read the flows
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowIds, Cap.read);

    return m_flowRunService.getMostRecentFlowOutputStepRunsByFlowIds(flowIds,
        completedRunsOnly,
        excludeDeleted);
  }

  public Date getRunFlowTaskLastSuccessRunAtTime(IAuthenticatedUser user, int taskId) {
    // make sure user is service process user
    checkServiceProcessUserPermissions(user);

    IFlowRun flowRun = m_flowRunService.getLastSuccessfulFlowRunByTaskId(taskId);
    return (flowRun == null) ? null : flowRun.getCompletedAt();
  }

  private int extractFlowId(final FilterParams filterParams) {
    List<FilterClause> filterClauses = filterParams.clauses;
    for (FilterClause clause : filterClauses) {
      if (clause.fieldShortName != null &&
          clause.fieldShortName.equalsIgnoreCase("flowId") &&
          clause.operator == FilterClause.Operator.EQUALS) {
        try {
          return Integer.parseInt(clause.value);
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("flowId must be parsable as an int", e);
        }
      }
    }
    throw new IllegalArgumentException("flowId must be provided as a filter");
  }

  public PageOfItems<FacetResult> getFlowOwnerNamesWithCounts(IAuthenticatedUser user,
      FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) {
    return m_flowSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.FLOW, filterParams,
        sortOrderClauses, pagingParams);
  }

  @Override
  public boolean canPerformAction(IAuthenticatedUser user, Collection<ContentAction> actions, int flowId) {
    checkMaestroFeatureFlag();

    Preconditions.checkNotNull(user);
    Preconditions.checkNotNull(actions);

    Flow flow = (Flow) m_flowDao.findById(flowId);
    // if the flow is null it'll get referenced in the permissions check,
    // and the perms check will blow up
    if (flow == null) {
      return false;
    }

    for (ContentAction ca : actions) {
      if (!m_flowActionsPermissionsHelper.canPerformAction(ca, user, flow)) {
        return false;
      }
    }
    return true;
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void moveFlow(IAuthenticatedUser user, int flowId, int projectId) {
    checkMaestroFeatureFlag();
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.write);

    Flow flow = (Flow) m_flowDao.findById(flowId);
    if (flow == null) {
      throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow id " + flowId + " could not be found.");
    }
    flow.setProjectId(projectId);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setFlowDescription(IAuthenticatedUser user,
                                   int flowId,
                                   String description) {
    checkMaestroFeatureFlag();
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.write);

    Flow flow = (Flow) m_flowDao.findById(flowId);
    if (flow == null) {
      throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow id " + flowId + " could not be found.");
    }
    flow.setDescription(description);
  }

  public int getFlowsInProjectsCount(IAuthenticatedUser user, List<Integer> projectIds) {
    if (!user.isSystemAdmin()) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }

    return m_flowDao.getCountByProjects(projectIds);
  }

  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<IDataConnection> getDataConnectionsForFlow(IAuthenticatedUser user, int flowId) {
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

    Flow flow = (Flow) m_flowDao.findById(flowId);
    if (flow == null) {
      return new ArrayList<>();
    }
    return new ArrayList<>(flow.getDataConnections());
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public IFlowUserSettings setFlowUserSettingEmbedMode(IAuthenticatedUser user, String flowLuid, boolean embedMode) {
    IFlow flow = getFlowByLuid(user, flowLuid);
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId(),
        Cap.web_authoring_for_flows);

    return m_flowUserSettingsManager.setFlowUserSettingEmbedMode(user, flow, embedMode);
  }

  @Override
  public IFlowUserSettings getFlowUserSetting(IAuthenticatedUser user, String flowLuid) {
    IFlow flow = getFlowByLuid(user, flowLuid);
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId(),
        Cap.web_authoring_for_flows);

    return m_flowUserSettingsManager.getFlowUserSettings(user, flow);
  }

  @Override
  public List<String> getEmbeddableDataConnectionsForFlow(final IAuthenticatedUser user, final String flowLuid) {
    IFlow flow = getFlowByLuid(user, flowLuid);
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId(),
        Cap.web_authoring_for_flows);

    List<IDataConnection> dataConnections = getDataConnectionsForFlow(user, flow.getId());
    List<String> docConnectionLuids = dataConnections.stream()
        .filter(IDataConnection::hasPassword)
        .map(IDataConnection::getName)
        .collect(Collectors.toList());

    m_logger.debug("Found [{}] embeddable connections for flow {}", docConnectionLuids.size(), flowLuid);
    return docConnectionLuids;
  }

  public IDataConnection getDataConnectionForFlow(final IAuthenticatedUser user, final int flowId, final String connectionLuid) {
    IDataConnection retVal = getDataConnectionsForFlow(user, flowId).stream()
        .filter(dc -> dc.getLuid().equals(connectionLuid))
        .findFirst()
        .orElse(null);

    if (retVal == null) {
      throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Connection Luid " + connectionLuid + " could not be found for flow id " + flowId + ".");
    }

    return retVal;
  }

  public Keychain.KeychainItem remapGeneralGatewayForFlowConnection(Keychain.KeychainItem item) {
    if (!item.getConnectionAttribute("class").equals("tableau-server-site") &&
        !item.getConnectionAttribute("class").equals("sqlproxy")) {
      throw new IllegalArgumentException("The remapped connection must be for connection classtableau-server-site or sqlproxy but was "
          + item.getConnectionAttribute("class"));
    }
    Map<String, String> connections = new HashMap<>(item.getConnectionAttributes());
    try {
      if (connections.get("class").equals("tableau-server-site")) {
        URL originalUrl = new URL(connections.get("publishExtractServerUrl"));
        URL newUrl = m_serviceConnectionsHelper.remapToGateway(originalUrl);
        connections.put("publishExtractServerUrl", newUrl.toString());
      } else if (connections.get("class").equals("sqlproxy")) {
        URL originalUrl = new URL(connections.get("server") + ":" + connections.get("port"));
        URL newUrl = m_serviceConnectionsHelper.remapToGateway(originalUrl);
        connections.put("server", newUrl.getProtocol() + "://" + newUrl.getHost());
        connections.put("port", String.valueOf(newUrl.getPort()));
        connections.put("channel", newUrl.getProtocol());
      }
    } catch(MalformedURLException e) {
      m_logger.error("Remap of flow output URL failed (flow output URL malformed: " +
          connections.get("publishExtractServerUrl"), e);
    }
    return new Keychain.KeychainItem(connections, item.getValueAttributes());
  }

  // map the internal Tableau Server Site URL to external.
  private Keychain remapTableauServerGateways(final Keychain flowKeychain) {
    List<Keychain.KeychainItem> remappedKeychain = flowKeychain.getConnections().stream()
        .map(keychainItem -> {
          if (!keychainItem.getConnectionAttribute("class").equals("tableau-server-site") &&
              !keychainItem.getConnectionAttribute("class").equals("sqlproxy")) {
            return keychainItem;  // no change
          } else {
            return remapGeneralGatewayForFlowConnection(keychainItem);
          }
        })
        .collect(Collectors.toList());
    Keychain result = new Keychain();
    for (Keychain.KeychainItem item : remappedKeychain) {
      result.addConnection(item, true);
    }
    return result;
  }

  public Map<String, Map<String, String>> findConnectionMapForFlow(IAuthenticatedUser user, int flowId) {
    checkServiceProcessUserPermissions(user);
    String keychainString = m_keychainService.getKeychainForFlow(user, flowId);
    Keychain keychain = new Keychain(keychainString);
    Keychain remappedKeychain = remapTableauServerGateways(keychain);
    return FlowKeychainHelper.findConnectionMapFromKeychain(remappedKeychain);
  }

  public Set<Integer> getFavoriteFlowIds(IAuthenticatedUser user) {
    checkMaestroFeatureFlag();

    return m_favoritesService.getTargetIdsByUserAndType(user, ContentType.FLOW);
  }

  public boolean isUserOwnerOfAnyFlows(final IAuthenticatedUser authUser, final int userId) {
    if (!m_isMaestroServerV1Enabled) {
      return false;
    }

    // check that authorizedUser has capability to get other users
    if (!(authUser.isSystemAdmin() || authUser.isServiceProcessUser() || authUser.isSiteAdmin())) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }

    if (authUser.isSystemAdmin() || authUser.isServiceProcessUser()) {
      IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, userId));
      if (user == null) {
        throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, String.format("User not found, id = %d", userId));
      }
    } else {
      List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(authUser, Lists.newArrayList(userId)));
      if (users.isEmpty()) {
        return false;
      }
    }

    List<Integer> foundFlowIdsOwnedByUserId = m_flowDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1, 1);
    return !foundFlowIdsOwnedByUserId.isEmpty();
  }

  public List<Integer> getFlowIdsOwnedByUserIdsForIndexing(final IAuthenticatedUser user,
                                                           final Collection<Integer> userIds,
                                                           final int startId,
                                                           final int maxItems) {
    if (!m_isMaestroServerV1Enabled) {
      return new ArrayList<>();
    }

    if (userIds == null) {
      throw new InvalidParameterException(FlowErrorCode.FLOW_NULL_OR_EMPTY_USER_IDS);
    }

    if (!m_authorizationService.isAuthenticatedServiceProcessUser(user) ) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User " + user.getUserId() + " is not a service process user.");
    }

    return userIds.isEmpty() ? new ArrayList<>() : m_flowDao.findIdsOwnedByUserIds(userIds, startId, maxItems);
  }

  private void verifyPermissions(final boolean isServiceProcessUser, final int userId, final AuthorizableType type,
                                 final int flowId, final Cap cap) {
    if (isServiceProcessUser) {
      return;
    }

    if (!m_authorizationService.userHasCapabilityForContent(userId, type, flowId, cap)) {
      if (cap == Cap.read) {
        throw new UserCannotSeeException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            String.format("User [%s] does not have permission to see flow with id [%s].", userId, flowId));
      } else {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Insufficient permissions.");
      }
    }
  }

  private void verifyPermissions(final boolean isServiceProcessUser, final int userId, final AuthorizableType type,
                                 final List<Integer> flowIds, final Cap cap) {
    if (isServiceProcessUser) {
      return;
    }

    if (!m_authorizationService.userHasCapabilityForContents(userId, type, flowIds, cap)) {
      if (cap == Cap.read) {
        throw new UserCannotSeeException(CommonErrorCode.FLOW_NOT_FOUND,
            String.format("User [%s] does not have permission to see flow with ids [%s].", userId, flowIds));
      } else {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Insufficient permissions.");
      }
    }
  }
}
