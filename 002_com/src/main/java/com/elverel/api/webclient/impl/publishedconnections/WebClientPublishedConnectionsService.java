/*
 * Exposes published-connection operations to the web client as remoted methods: listing pages of
 * connections, reading one connection's details, allowed actions and version history, and batch
 * edits such as renaming, moving, re-owning, tagging and deleting. Client ids arrive as strings,
 * and most methods parse them to integers and translate them to LUIDs through the
 * published-connection service before calling it. An id that finds no LUID either throws
 * NotFoundException in the single-id methods or is logged per id in the batch methods. The list
 * path rewrites favorites and recently-used filters, fetches a page by content search, then
 * enriches it with owners, projects, favorites and, optionally, connect permissions. Every
 * collaborator is injected once through the constructor into final fields, so the class keeps no
 * per-request state.
 */
package com.elverel.api.webclient.impl.publishedconnections;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.ObjectMapper;
import com.elverel.api.webclient.impl.WebClientCommon;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ContentVersionListViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.PublishedConnectionVersionViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionDetailsViewModel;
import com.elverel.api.webclient.viewmodels.publishedConnections.PublishedConnectionListViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IRecentlyUsedResource;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableService;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.Pair;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Most remoted methods below are gated by the PublishedConnectionContentManagementEnabled flag;
 * removeTagsFromPublishedConnections names no flag, and the versions call uses
 * VconnRevisionHistory instead.
 */
@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "publishedConnections")
public class WebClientPublishedConnectionsService {
	private final Logger m_logger = LoggerFactory.getLogger(WebClientPublishedConnectionsService.class);
	private final IPublishedConnectionService m_publishedConnectionService;
	/**
	 * Used only by getPublishedConnection, to find the table LUIDs a policy targets for one
	 * connection.
	 */
	private final IPublishedConnectionTableService m_publishedConnectionTableService;
	/**
	 * Used only in the list path, to fetch the caller's recently used published connections when
	 * that filter is present.
	 */
	private final IUsageService m_usageService;
	private final WebClientCommon m_webClientCommon;
	private final IProjectService m_projectService;
	/**
	 * Supplies the site's service-process user and, in the list path, the connect-permission
	 * matrix.
	 */
	private final IAuthorizationService m_authorizationService;
	/**
	 * Passed through to PublishedConnectionMapper for the data quality indicators in both list and
	 * details views.
	 */
	private final IDataQualityService m_dataQualityService;
	/**
	 * Passed to PublishedConnectionMapper, and used directly to resolve publisher names for
	 * version history.
	 */
	private final IUserService m_userService;

	/**
	 * Spring injects all eight collaborators; the parameter order differs from the field order,
	 * with webClientCommon last.
	 */
	@Autowired
	public WebClientPublishedConnectionsService(
			IPublishedConnectionService publishedConnectionService,
			IPublishedConnectionTableService publishedConnectionTableService,
			IUsageService usageService,
			IProjectService projectService,
			IAuthorizationService authorizationService,
			IDataQualityService dataQualityService,
			IUserService userService,
			WebClientCommon webClientCommon) {
		m_publishedConnectionService = publishedConnectionService;
		m_publishedConnectionTableService = publishedConnectionTableService;
		m_usageService = usageService;
		m_projectService = projectService;
		m_authorizationService = authorizationService;
		m_dataQualityService = dataQualityService;
		m_userService = userService;
		m_webClientCommon = webClientCommon;
	}

	/**
	 * Returns a list of PublishedConnections.
	 * @param pagingParams the paging parameters for the fetch operation.
	 * @param filterParams the filter parameters for the fetch operation.
	 * @param sortOrderClauses the sort order for the fetched items.
	 * @param user the currently authenticated user.
	 * @return a PublishedConnectionListViewModel view model for the requested page.
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.getPublishedConnections")
	public PublishedConnectionListViewModel getPublishedConnections(IAuthenticatedUser user,
			@PayloadParameter(value = "page", required = false) PagingParams pagingParams,
			@PayloadParameter(value = "filter", required = false) FilterParams filterParams,
			@PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
		// Same listing without connect permissions, so buildPublishedConnectionViewModel never
		// builds a permissions matrix.
		return getPublishedConnectionListViewModel(user, pagingParams, filterParams, sortOrderClauses, false);
	}

	/**
	 * Returns a list of PublishedConnections.
	 * @param pagingParams the paging parameters for the fetch operation.
	 * @param filterParams the filter parameters for the fetch operation.
	 * @param sortOrderClauses the sort order for the fetched items.
	 * @param user the currently authenticated user.
	 * @return a PublishedConnectionListViewModel view model for the requested page.
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.getPublishedConnectionsWithConnectabilityDetails")
	public PublishedConnectionListViewModel getPublishedConnectionsWithConnectabilityDetails(IAuthenticatedUser user,
			@PayloadParameter(value = "page", required = false) PagingParams pagingParams,
			@PayloadParameter(value = "filter", required = false) FilterParams filterParams,
			@PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
		// Passing true makes buildPublishedConnectionViewModel ask the authorization service
		// whether the caller has the connect capability on each listed connection.
		return getPublishedConnectionListViewModel(user, pagingParams, filterParams, sortOrderClauses, true);
	}

	/**
	 * Shared list path: normalizes the client filters, retrieves one page through content search,
	 * then hands it to buildPublishedConnectionViewModel. Paging, filter and sort are optional
	 * remoted parameters, so any of them may arrive null; how null is mapped is left to
	 * ObjectMapper.
	 */
	private PublishedConnectionListViewModel getPublishedConnectionListViewModel(IAuthenticatedUser user,
			PagingParams pagingParams,
			FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses,
			boolean includeConnectabilityDetails) {
		m_logger.info("WebClient getPublishedConnectionListViewModel: filterParams {}, sortOrderClauses {}, pagingParams {}",
				filterParams, sortOrderClauses, pagingParams);

		// Handles the favorites filter for the published-connection content type first, on the
		// same filterParams from which the recently-used clause is read next.
		m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams, ContentType.VIRTUALCONNECTION);
		// A null clause means the client did not ask for recently used items, and filterParams
		// goes on to retrieval unchanged.
		FilterClause recentlyUsedFilterClause = ObjectMapper.getRecentlyUsedFilterClause(filterParams);

		FilterParams filterParamsForRetrieval = filterParams;

		// Recently used is resolved here, not by search: the caller's recent published connections
		// are fetched, their resource ids collected, and the clause replaced by an id-in clause,
		// so recent ids 4 and 9 become a filter on ids [4, 9].
		if(recentlyUsedFilterClause != null) {
			final List<IRecentlyUsedResource> recentPublishedConnections = m_usageService.getRecentlyUsedResourcesOfTypes(user, Collections.singleton(ContentType.VIRTUALCONNECTION));
			final List<Integer> recentObjectIds = recentPublishedConnections.stream().map(p -> p.getResourceId()).collect(Collectors.toList());
			filterParamsForRetrieval = ObjectMapper.rewriteFilterClauseWithIdsInClause(recentObjectIds, recentlyUsedFilterClause, filterParams);
		}

		// Converts the web-client filter model into the domain FilterParams type the search
		// service expects; sort and paging are mapped inline in the call below.
		com.elverel.domain.FilterParams transformedFilterParams = ObjectMapper.mapFilterParams(filterParamsForRetrieval);
		m_logger.info("WebClient getPublishedConnectionsFromContentSearch");
		PageOfItems<IPublishedConnection> publishedConnectionPerPage =
				m_publishedConnectionService.getPublishedConnectionsFromContentSearch(user,
						transformedFilterParams, ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));

		m_logger.info("WebClient getPublishedConnectionsFromContentSearch: {} pconns", publishedConnectionPerPage.itemsInPage.size());

		PublishedConnectionListViewModel result = buildPublishedConnectionViewModel(user, publishedConnectionPerPage, includeConnectabilityDetails);
		m_logger.info("WebClient getPublishedConnectionListViewModel: return {} pconns", result.getPublishedConnections().size());
		return result;
	}

	/**
	 * Turns one page of connections into the list view model. The page items drive five lookups in
	 * order: optional connect permissions, mapped item rows, owner user views, project names and
	 * favorites. totalCount and moreItems are copied from the page unchanged.
	 */
	private PublishedConnectionListViewModel buildPublishedConnectionViewModel(IAuthenticatedUser user,
			PageOfItems<IPublishedConnection> publishedConnectionsPerPage,
			boolean includeConnectabilityDetails) {
		List<IPublishedConnection> publishedConnectionSummaries = publishedConnectionsPerPage.itemsInPage;
		List publishedConnectionViewModels;

		// The site's service-process user issues the permission query below while the query asks
		// about the caller's user id; the same user is also handed to the mapper.
		IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
		// Stays null when details were not requested or the page is empty; the mapper receives it
		// either way.
		IEffectivePermissionsMatrix permissionsMatrix = null;

		// Skips the authorization call on an empty page, where there are no ids to check.
		if(includeConnectabilityDetails && !publishedConnectionSummaries.isEmpty()) {
			List<Integer> publishedConnectionIds = publishedConnectionSummaries.stream().map(p -> p.getId()).collect(Collectors.toList());
			// Requests exactly one capability, connect, for one user, the caller, across every
			// connection id on the page.
			permissionsMatrix = m_authorizationService.getEffectivePermissions(svcProcessUser,
				ImmutableList.of(user.getUserId()),
				AuthorizableType.VIRTUALCONNECTION,
				publishedConnectionIds,
				ImmutableList.of(Cap.connect));
		}

		publishedConnectionViewModels = PublishedConnectionMapper.mapListResultsFromPublishedConnections(m_dataQualityService,
					m_userService,
					svcProcessUser,
					user,
					permissionsMatrix,
					m_projectService,
					publishedConnectionSummaries);

		// Owner ids are taken per item, so the list can hold duplicates when one user owns several
		// connections; they are passed to getUserViewModels as they are.
		List<Integer> userIds = publishedConnectionSummaries.stream().map(p -> p.getOwnerId()).collect(Collectors.toList());
		List<UserViewModel> userViewModels = m_webClientCommon.getUserViewModels(user, userIds);

		// Rebuilt here because the earlier id list exists only inside the details branch.
		List<Integer> publishedConnectionIds = publishedConnectionSummaries.stream().map(p -> p.getId()).collect(Collectors.toList());
		List<ProjectNameViewModel> projectNameViewModels = m_webClientCommon.createProjectNameViewModelsFromContentIds(user,
																															ContentType.VIRTUALCONNECTION,
																															publishedConnectionIds);

		// The caller's full favorite id list is narrowed to ids on this page, so favorites [2, 7,
		// 11] with page ids [7, 8] yield [7]; List.contains makes this a linear scan per favorite.
		final List<Integer> favorites =
				m_publishedConnectionService.getFavoritePublishedConnectionIds(user).stream().filter(f -> publishedConnectionIds.contains(f)).collect(Collectors.toList());

		boolean hasMoreItems = publishedConnectionsPerPage.moreItems;

		return new PublishedConnectionListViewModel(
				publishedConnectionsPerPage.totalCount,
				hasMoreItems,
				publishedConnectionViewModels,
				favorites,
				userViewModels,
				projectNameViewModels);
	}

	/**
	 * Parses a client id string and resolves it to the connection's LUID. The service is asked
	 * about this single id and the returned map is checked for it, so an id with no entry ends in
	 * NotFoundException with PUBLISHED_CONNECTION_NOT_FOUND instead of a null LUID reaching the
	 * caller.
	 */
	private UUID getLuidForResourceId(IAuthenticatedUser user, String resourceId) {
		int integerResourceId = UtilMethods.fromString(resourceId);
		Map<Integer, UUID> idToLuidMap = m_publishedConnectionService.convertPublishedConnectionIdsToLuids(user, Collections.singletonList(integerResourceId));
		if(!idToLuidMap.containsKey(integerResourceId)) {
			throw new NotFoundException(CommonErrorCode.PUBLISHED_CONNECTION_NOT_FOUND, String.format("PublishedConnection Id %s not found.", resourceId));
		}
		return idToLuidMap.get(integerResourceId);
	}

	/**
	 * Removes tags from published connections.
	 * @param ids the ids of the published connections to remove tags from.
	 * @param tags the tags to remove.
	 * @param user the currently authenticated user.
	 * @return the result of the tag removal operation.
	 */
	@RemotedMethod
	@Instrumented("api.webClient.removeTagsFromPublishedConnections")
	public BatchedVoidActionResultViewModel removeTagsFromPublishedConnections(IAuthenticatedUser user,
			@PayloadParameter("ids") List<String> ids,
			@PayloadParameter("tags") List<String> tags) {
		// Duplicate tags collapse into the set, which is then shared by every per-id call.
		Set<String> tagSet = new HashSet<>(tags);
		// ForEachTargetById runs the lambda once per id and builds the batch result; here the
		// string id goes straight to the service, with no LUID lookup as in the add-tags path.
		return ForEachTargetById.execute(id -> m_publishedConnectionService.removePublishedConnectionTags(user, id, tagSet), ids);
	}

	/**
	 * Get actions for PublishedConnection
	 * @param id the id of the PublishedConnection.
	 * @param user the currently authenticated user.
	 * @return the result of getting actions operation.
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.getPublishedConnectionActions")
	public Map<String, Boolean> getPublishedConnectionActions(IAuthenticatedUser user, @PayloadParameter("id") String id) {
		// Throws NotFoundException for an unresolvable id before any permission work is done.
		final UUID luid = getLuidForResourceId(user, id);
		final Map<ContentAction, Boolean> permissionMap = m_publishedConnectionService.getPublishedConnectionActions(user, luid);

		// An empty immutable map is returned, after a warning, when the service gives null or no
		// entries; otherwise each ContentAction is keyed by its client string. Collectors.toMap
		// throws IllegalStateException if two actions map to the same string.
		Map<String, Boolean> actionPermissions = Collections.emptyMap();
		if (permissionMap != null && permissionMap.size() > 0) {
			actionPermissions = permissionMap.entrySet().stream().collect(Collectors.toMap(entry -> ContentActionsHelper.getContentActionString(entry.getKey()), entry -> entry.getValue()));
		} else {
			m_logger.warn("No action found.");
		}

		return actionPermissions;
	}

	/**
	 * Gets PublishedConnection for a specific PublishedConnection ID.
	 * @param id the id of the PublishedConnection.
	 * @param user the currently authenticated user.
	 * @return the result of getting PublishedConnction operation.
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.getPublishedConnection")
	public PublishedConnectionDetailsViewModel getPublishedConnection(IAuthenticatedUser user, @PayloadParameter("id") String id) {
		// An unresolvable id throws NotFoundException before any other lookup.
		final UUID luid = getLuidForResourceId(user, id);
		final IPublishedConnectionAndTables publishedConnectionAndTables = m_publishedConnectionService.getPublishedConnectionWithTables(user, luid);
		final IPublishedConnection publishedConnection = publishedConnectionAndTables.getPublishedConnection();
		// Computed from the loaded connection, so it must follow the fetch above; the result goes
		// to the mapper as tableLuidsTargetedByPolicy.
		final Set<UUID> tableLuidsTargetedByPolicy = m_publishedConnectionTableService.getTableLuidsTargetedByPolicy(user, publishedConnection);

		// The project lookup takes a list, and only its first result is used; an empty result is
		// reported as PROJECT_NOT_FOUND, with the message printing the LUID rather than the
		// numeric id.
		final ProjectNameViewModel associatedProject = m_webClientCommon
				.createProjectNameViewModelsFromContentIds(user, ContentType.VIRTUALCONNECTION, Collections.singletonList(publishedConnection.getId()))
				.stream()
				.findFirst()
				.orElseThrow(() -> new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, String.format("No associated project found for publishedConnection id = %s", publishedConnection.getLuid())));

		// Same first-result pattern for the owner, but an empty result is reported with
		// UNEXPECTED_ERROR_OCCURRED rather than a not-found code.
		final UserViewModel userViewModel = m_webClientCommon.getUserViewModels(user, Collections.singletonList(publishedConnection.getOwnerId()))
				.stream()
				.findFirst()
				.orElseThrow(() -> new NotFoundException(CommonErrorCode.UNEXPECTED_ERROR_OCCURRED, String.format("No owner found for publishedConnection id = %s", publishedConnection.getLuid())));

		// Builds data quality indicators for this single connection id under the
		// published-connection content type.
		final List dataQualityIndicatorViewModels = PublishedConnectionMapper.getDataQualityIndicatorViewModels(
				m_dataQualityService,
				m_userService,
				user,
				ContentType.VIRTUALCONNECTION,
				publishedConnection.getId(),
				new HashMap<>()
		);

		// Combines everything into the details model; the favorite flag comes from checking the
		// caller's full favorite list for this connection's id, and the site's service-process
		// user is fetched again here.
		return PublishedConnectionMapper.mapFromPublishedConnection(publishedConnection,
				publishedConnectionAndTables.getTables(),
				dataQualityIndicatorViewModels,
				m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
				m_dataQualityService,
				m_userService,
				m_projectService,
				associatedProject,
				userViewModel,
				m_publishedConnectionService.getFavoritePublishedConnectionIds(user).contains(publishedConnection.getId()),
				tableLuidsTargetedByPolicy);
	}

	/**
	 * Deletes PublishedConnection(s) for the specific resource IDs.
	 * @param ids the ids of the PublishedConnection(s).
	 * @param user the currently authenticated user.
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.deletePublishedConnections")
	public void deletePublishedConnections(IAuthenticatedUser user, @PayloadParameter("ids") List<String> ids) {
		// Ids that resolve to no LUID are simply absent from the map below, so they are skipped
		// with no error and no log.
		List<Integer> resourceIds = ids.stream().map(id -> UtilMethods.fromString(id)).collect(Collectors.toList());

		// Each resolved connection is deleted in turn; a false result is logged and the loop
		// continues, so one failure does not stop the rest, and since the method returns void the
		// caller is not told.
		m_publishedConnectionService.convertPublishedConnectionIdsToLuids(user, resourceIds).entrySet().stream().forEach(element -> {
			Boolean isDeleted = m_publishedConnectionService.deletePublishedConnection(user, element.getValue());
			if(!isDeleted) {
				m_logger.error(String.format("failed to delete the publishedConnection (%s). Skipping to next one", element.getValue()));
			}
		});
	}

	/**
	 * Update name of PublishedConnection
	 * @param id the id of the PublishedConnection.
	 * @param user the currently authenticated user.
	 * @param newName : new name of PublishedConnection
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.setPublishedConnectionName")
	public void setPublishedConnectionName(IAuthenticatedUser user, @PayloadParameter("id") String id,
			@PayloadParameter("name") String newName) {
		// An unresolvable id throws NotFoundException before any update; the new name goes to the
		// service without checks here.
		final UUID luid = getLuidForResourceId(user, id);
		m_publishedConnectionService.updatePublishedConnectionName(user, luid, newName);
	}

	/**
	 * Update description of PublishedConnection
	 * @param id the id of the PublishedConnection.
	 * @param user the currently authenticated user.
	 * @param newDescription : new description of PublishedConnection
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented( "api.webClient.setPublishedConnectionDescription")
	public void setPublishedConnectionDescription(IAuthenticatedUser user, @PayloadParameter("id") String id,
			@PayloadParameter("description") String newDescription) {
		// Same resolve-then-update pattern as the rename; an unknown id throws before the
		// description is touched.
		final UUID luid = getLuidForResourceId(user, id);
		m_publishedConnectionService.updatePublishedConnectionDescription(user, luid, newDescription);
	}

	/**
	 * Moves multiple PublishedConnections to a project.
	 * @param projectId the project that the Connections should be a part of.
	 * @param ids the ids of the Connections to move
	 * @param user the currently authenticated user.
	 * @return the result of the move operation.
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.movePublishedConnectionsToProject")
	public BatchedVoidActionResultViewModel movePublishedConnectionsToProject(IAuthenticatedUser user,
			@PayloadParameter(value = "projectId", required = true) String projectId,
			@PayloadParameter(value = "ids", required = true) List<String> ids) {
		// Parsed once, up front, so the same target project applies to every connection in the
		// batch.
		final int targetProjectId = UtilMethods.fromString(projectId);

		List<Integer> integerIds = ids.stream().map(id -> UtilMethods.fromString(id)).collect(Collectors.toList());
		// All ids are resolved to LUIDs in one service call before the batch runs; the per-id
		// lambda only reads this map.
		Map<Integer, UUID> idsToLuidMap = m_publishedConnectionService.convertPublishedConnectionIdsToLuids(user, integerIds);
		// For each id, a map hit moves that connection; an id absent from the map is logged and
		// nothing is moved for it.
		return ForEachTargetById.execute(id -> {
			if(idsToLuidMap.containsKey(id)) {
				final UUID luid = idsToLuidMap.get(id);
				m_publishedConnectionService.movePublishedConnection(user, luid, targetProjectId);
			} else {
				m_logger.error(String.format("No matching luid is found for resourceId (%d)", id));
			}
		}, ids);
	}

	/**
	 * Sets the owner of multiple PublishedConnections
	 * @param ownerId : the new owner of Connections
	 * @param ids the ids of the PublishedConnections to set the new owner of
	 * @param user the currently authenticated user.
	 * @return the result of the operation.
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.setPublishedConnectionsOwner")
	public BatchedVoidActionResultViewModel setPublishedConnectionsOwner(IAuthenticatedUser user,
			@PayloadParameter(value = "ownerId", required = true) String ownerId,
			@PayloadParameter(value = "ids", required = true) List<String> ids) {
		// Parsed once, so every connection in the batch gets the same new owner.
		final int targetOwnerId = UtilMethods.fromString(ownerId);

		List<Integer> integerIds = ids.stream().map(id -> UtilMethods.fromString(id)).collect(Collectors.toList());
		// Resolves the whole batch in one service call, as in the move path, before any owner
		// change.
		Map<Integer, UUID> idsToLuidMap = m_publishedConnectionService.convertPublishedConnectionIdsToLuids(user, integerIds);
		// Ids found in the map get their owner updated; missing ids are only logged.
		return ForEachTargetById.execute(id -> {
			if(idsToLuidMap.containsKey(id)) {
				final UUID luid = idsToLuidMap.get(id);
				m_publishedConnectionService.updatePublishedConnectionOwner(user, luid, targetOwnerId);
			} else {
				m_logger.error("No matching luid is found for resourceId ({})", id);
			}
		}, ids);
	}

	/**
	 * Add tags to PublishedConnections.
	 * @param  ids the ids of the PublishedConnections to add tags to.
	 * @param  tags the tags to add.
	 * @param  user the currently authenticated user.
	 * @return the result of the tag add operation.
	 */
	@RemotedMethod(featureFlag = "PublishedConnectionContentManagementEnabled")
	@Instrumented("api.webClient.addTagsToPublishedConnections")
	public BatchedVoidActionResultViewModel addTagsToPublishedConnections(IAuthenticatedUser user,
			@PayloadParameter("ids") List<String> ids,
			@PayloadParameter("tags") List<String> tags) {
		// Duplicate tags collapse into one set shared by every connection in the batch.
		Set<String> tagSet = new HashSet<>(tags);

		List<Integer> integerIds = ids.stream().map(id -> UtilMethods.fromString(id)).collect(Collectors.toList());
		// Resolves all ids to LUIDs in one call so the per-id lambda only reads the map.
		Map<Integer, UUID> idsToLuidMap = m_publishedConnectionService.convertPublishedConnectionIdsToLuids(user, integerIds);
		// Tags are added per resolved LUID; ids with no map entry are logged and skipped.
		return ForEachTargetById.execute(id -> {
			if(idsToLuidMap.containsKey(id)) {
				final UUID luid = idsToLuidMap.get(id);
				m_publishedConnectionService.addPublishedConnectionTags(user, luid, tagSet);
			} else {
				m_logger.error("No matching luid is found for resourceId ({})", id);
			}
		}, ids);
	}

	/**
	 * Get the page of versions for a PublishedConnection
	 * @param pagingParams Paging parameters, or null if all
	 * versions should be returned
	 * @param filterParams Filter by id (required)
	 * @param user the currently authenticated user
	 * @return The page of versions for the PublishedConnection.
	 */
	@RemotedMethod(featureFlag = "VconnRevisionHistory")
	@Instrumented("api.webClient.getPublishedConnectionVersions")
	public ContentVersionListViewModel<PublishedConnectionVersionViewModel> getPublishedConnectionVersions(
			IAuthenticatedUser user,
			@PayloadParameter(value = "filter", required = false) FilterParams filterParams,
			@PayloadParameter(value = "page", required = false) PagingParams pagingParams) {

		// The connection id comes from the filter rather than a dedicated parameter, so a filter
		// lacking it is rejected with IllegalArgumentException before any service call.
		final Integer publishedId = ObjectMapper.getFilterPublishedConnectionId(filterParams);
		if (publishedId == null) {
			throw new IllegalArgumentException("Missing publishedConnection id in filter params");
		}
		final PageOfItems<IResourceVersion> items =
				m_publishedConnectionService.getPublishedConnectionVersions(user,
						publishedId, ObjectMapper.mapPagingParams(pagingParams));

		// The constructor lambda pairs each version with its publisher's display name, which may
		// be null.
		return getPublishedConnectionContentVersions(user, items,
				input -> new PublishedConnectionVersionViewModel(input.first, input.second));
	}

	/**
	 * Gets list of ContentVersionViewModels
	 * @param authUser the currently authenticated user
	 * @param items list of IResourceVersion to build the models from
	 * @param constructor builds a ContentViewModel from an IResourceVersion
	 * @return the list of version view models for the page
	 */
	private ContentVersionListViewModel<PublishedConnectionVersionViewModel> getPublishedConnectionContentVersions(
			IAuthenticatedUser authUser, PageOfItems<IResourceVersion> items,
			Function<Pair<IResourceVersion, String>, PublishedConnectionVersionViewModel> constructor) {
		// Publisher ids are gathered into a Set, so a user who published many versions is looked
		// up only once.
		final Collection<Integer> userIds =
				items.itemsInPage.stream().map(IResourceVersion::getPublisherId).collect(Collectors.toSet());
		Collection<IUser> users;
		// When the caller may not see other users, the lookup falls back to the caller alone, so
		// only versions the caller published get a name.
		try {
			users = m_userService.getUsersForIds(authUser, userIds);
		} catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
			users = Lists.newArrayList(authUser.getUser());
		}
		final Map<Integer, String> userNameMap = new HashMap<>();
		// Null users are skipped; each remaining user id maps to its system user's friendly name.
		users.stream().filter(Objects::nonNull).forEach(u -> {
			userNameMap.put(u.getId(), u.getSystemUser().getFriendlyName());
		});
		// A missing name is logged at info and passed on as null instead of failing the whole
		// page.
		final List<PublishedConnectionVersionViewModel> versions = items.itemsInPage.stream().map(i -> {
			final Integer userId = i.getPublisherId();
			final String publisherName = userNameMap.get(userId);
			if (publisherName == null) {
				m_logger.info("Could not find user for publisher id " + i.getPublisherId());
			}
			return constructor.apply(new Pair<>(i, publisherName));
		}).collect(Collectors.toList());

		// Paging data from the service page is copied unchanged; the arguments are versions,
		// moreItems, then totalCount.
		return new ContentVersionListViewModel<>(versions, items.moreItems, items.totalCount);
	}

}
