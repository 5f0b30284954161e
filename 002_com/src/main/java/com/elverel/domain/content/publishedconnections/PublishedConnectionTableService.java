/*
 * Serves virtual connection tables as content. It loads table entities through DAOs and checks
 * that the actor may read each table's parent published connection. It then turns each entity into
 * a domain object built from the table, its active revision table, the parent connection, project,
 * site and tags. Every lookup goes through findAuthorizedTables, which reports not-found on a null
 * or empty result before it checks permissions. Tag, name and description changes run in
 * read-write transactions, and the tag and description paths publish an UPDATE message keyed by
 * the parent connection and its active revision. The permission-data methods resolve the parent
 * connection's container to compute permission sets for tables.
 */
package com.elverel.domain.content.publishedconnections;

import static com.elverel.domain.content.ContentAction.ADD_REMOVE_TAGS;
import static com.elverel.domain.content.publishedconnections.messagebus.PublishedConnectionEventType.UPDATE;
import static java.util.stream.Collectors.toList;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.clients.querypolicy.IQueryPolicyServiceClient;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionTableDao;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionTableDao;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionTable;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionTableNotFoundException;
import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionImplFactory;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionTableColumnImpl;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionTableImpl;
import com.elverel.domain.content.publishedconnections.messagebus.PublishedConnectionMessageBusPublisher;
import com.elverel.domain.content.publishedconnections.observers.PublishedConnectionTableEventParams;
import com.elverel.domain.content.publishedconnections.permissions.PermissionsEvaluator;
import com.elverel.domain.content.publishedconnections.permissions.PublishedConnectionActionsPermissionsHelper;
import com.elverel.domain.content.publishedconnections.permissions.PublishedConnectionTableActionsPermissionsHelper;
import com.elverel.domain.content.publishedconnections.search.SearchServiceClient;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.persistence.NoResultException;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PublishedConnectionTableService
    implements IPublishedConnectionTableService, IContentPermissionProvider, IContentProvider
{
	/**
	 * Reports the single content type this provider answers for. Only the two permission-data
	 * methods check their contentType argument; the lookups below ignore it.
	 */
	@Override
	public List<ContentType> handledContentTypes()
    {
		return ImmutableList.of( ContentType.VIRTUALCONNECTIONTABLE );
	}

	/**
	 * Delegates to getTableById, so the same not-found error, parent-connection read check and
	 * activation precondition apply; contentType is ignored.
	 */
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getItemById")
	@Override
	public IContentItem getItemById(final IAuthenticatedUser actor, final ContentType contentType, final int contentId)
    {
		return getTableById(actor, contentId);
	}

	/**
	 * Delegates to getTableByLuid, with the same not-found, read-permission and activation rules
	 * as that method.
	 */
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getByLuid")
	@Override
	public IContentItem getByLuid(final IAuthenticatedUser actor, final ContentType contentType, final UUID luid)
    {
		return getTableByLuid(actor, luid);
	}

	@Instrumented("service.publishedConnectionTable.createContent")
	@Override
	public IContentItem createContent(
			final IAuthenticatedUser actor, 
			final String name, 
			final IContentItem container, 
			final UUID contentLuid)
    {
		throw new NotImplementedException("createContent method is not implemented");
	}

	/**
	 * Collects the converted tables into a HashSet, so the caller gets no ordering. The lookup
	 * throws not-found only when none of the luids match; luids that don't match are left out of
	 * the result.
	 */
	@Instrumented("service.publishedConnectionTable.getContentItems")
	@Override
	public Collection<IContentItem> getContentItems(
			final IAuthenticatedUser user, 
			final ContentType contentType, 
			final Collection<UUID> luids)
    {
		return new HashSet<>(getTablesByLuids(user, luids));
	}

	@Instrumented("service.publishedConnectionTable.updateContent")
	@Override
	public IContentItem updateContent(
			final IAuthenticatedUser actor, 
			final UUID luid, 
			final UpdateContentParams updateContentParams)
	{
		throw new NotImplementedException("updateContent not implemented");
	}

	@Instrumented("service.publishedConnectionTable.deleteContent")
	@Override
	public void deleteContent(final IAuthenticatedUser actor, final UUID luid)
	{
		throw new NotImplementedException("deleteContent method is not implemented");
	}

	@Instrumented("service.publishedConnectionTable.getContentIdsForProjects")
	@Override
	public List<Integer> getContentIdsForProjects(
			final IAuthenticatedUser actor,
			final Collection<Integer> projectIds,
			final int siteId, final int startId, final int maxItems)
	{
		// The service-process check comes first, so other users are rejected even when projectIds
		// is empty.
		m_permissions.checkIsServiceProcessUser(actor);

		// Returns early so the DAO never receives an empty id collection. startId and maxItems are
		// passed to the DAO unchanged.
		if (projectIds.isEmpty())
		{
			return Collections.emptyList();
		}

		return m_tableDao.findIdsByProjectIds(projectIds, siteId, startId, maxItems);
	}

	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	@Instrumented("service.publishedConnectionTable.transferOwnership")
	@Override
	public void transferOwnership(
			final IAuthenticatedUser actor, 
			final int oldUserId, 
			final int newUserId)
	{
		throw new NotImplementedException("transferOwnership method is not implemented");
	}

	@Instrumented("service.publishedConnectionTable.isUserOwner")
	@Override
	public boolean isUserOwner(final IAuthenticatedUser actor, final int userId)
	{
		throw new NotImplementedException("isUserOwner method is not implemented");
	}
	
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	@Instrumented("service.publishedConnection.getPermissionDataByLuid")
	@Override
	public PermissionData getPermissionDataByLuid(
			final IAuthenticatedUser actor, final ContentType contentType, 
			final UUID contentLuid, final PermissionDataParams optionalParams)
    {
		// Only the table content type is accepted here, while the plural variant also accepts
		// VIRTUALCONNECTION.
		if (contentType != ContentType.VIRTUALCONNECTIONTABLE)
		{
			throw new InvalidParameterException(
					CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Cannot handle content type :" + contentType.toString());
		}

		// Looks the table up directly by the actor's site, not through findAuthorizedTables, so a
		// missing table is handled by the null check just below.
		Table table = m_tableDao.findByLuid(actor.getSiteId(), contentLuid.toString());
		if (table == null)
		{
			throw new PublishedConnectionTableNotFoundException(contentLuid.toString());
		}
		PublishedConnection pconn = table.getPublishedConnection();
		// The container lookup runs as the site's service process user rather than the actor, so
		// it does not depend on the actor's own rights on the parent connection.
		IAuthenticatedUser serviceUser = m_authService.getAuthenticatedServiceProcessUser(actor.getSiteId());
		// The container is resolved for the parent published connection (content type
		// VIRTUALCONNECTION), not for the table, and its id is paired with the table id in the
		// permission query below.
		IContainer container = m_locationService.getContainerForContent(serviceUser, new ContentParams(pconn.getId(), ContentType.VIRTUALCONNECTION));
		// Converts the container's own type into the authorization container type that the
		// permission evaluator takes.
		ContainerType containerType =  m_locationService.getAuthorizationContainerType(container.getContainerType());

		// The permission lookup runs inside the cross-site query handler, with the table id, the
		// connection's container id and the table authorizable type.
		return m_crossSiteQueryHandler.makeCrossSiteQuery("This call is to get permission data", () -> {return m_permissions.getPermissionDataByIds(actor, table.getId(),
		        container.getId(), AuthorizableType.VIRTUALCONNECTIONTABLE, containerType);});
	}
	
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnection.getPermissionDataByLuids")
	@Override
	public Map<String, PermissionData> getPermissionDataByLuids(
			final IAuthenticatedUser actor, final ContentType contentType, 
			final List<UUID> contentLuids, final PermissionDataParams optionalParams)
    {
		if (contentType != ContentType.VIRTUALCONNECTION && 
			contentType != ContentType.VIRTUALCONNECTIONTABLE)
		{
			throw new InvalidParameterException(
					CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Cannot handle content type :" + contentType.toString());
		}

		// A null list gives an empty map. An empty list is not special-cased and goes on to
		// getTablesByLuids.
		if (contentLuids == null)
		{
			return new HashMap<>();
		}

		// Maps table ids back to luids, so the permission sets, which come back keyed by table id,
		// can be reported per luid.
		Map<Integer, String> idToLuidMap = new HashMap<>();
	    // Keyed by table id, with one entry per resolved table from PermissionsUtils.
	    Map permissionSetsParams = new HashMap<>();

	    AuthorizableType authorizableType = AuthorizableType.VIRTUALCONNECTIONTABLE;

	    // Luids are always resolved as table luids through the authorizing lookup, even when
	    // contentType is VIRTUALCONNECTION.
	    Collection<IPublishedConnectionTable> tables = getTablesByLuids(actor, contentLuids);

	    for (IPublishedConnectionTable table : tables)
	    {
		    idToLuidMap.put(table.getId(), table.getLuid());

		    IPublishedConnection conn = table.getParentPublishedConnection();
		    // Unlike the single-luid variant, this container lookup runs as the actor.
		    IContainer container = m_locationService.getContainerForContent(actor, new ContentParams(conn.getId(), ContentType.VIRTUALCONNECTION));
		    ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());
		    permissionSetsParams.put(table.getId(), PermissionsUtils.getPermissionSetParamsForContentAndContainer(
			    					authorizableType, table.getId(), container.getId(), containerType));
	    }

	    // A single batched call returns the permission set ids of every table, keyed by table id.
	    // For example, three tables give one call and a map with up to three entries.
	    Map<Integer, Set<Integer>> permissionSetIds =
		    		m_authService.getPermissionSetsForAuthorizables(actor, authorizableType, permissionSetsParams);

	    // The third argument is an empty map, so no extra data is merged into the result.
	    return PermissionsUtils.constructPermissionDataForContent(idToLuidMap, permissionSetIds, new HashMap<>());
	}

	@Instrumented("service.publishedConnection.getPermissionSetIdsForPublishedConnection")
	@Override
	public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForPublishedConnectionTable(
			final IAuthenticatedUser user, final int pconnTableId)
    {
		// Only service process users may call this; everyone else gets PermissionDeniedException
		// before any lookup.
		if (user.isServiceProcessUser() == false)
		{
			throw new PermissionDeniedException(
					CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"Only a service process user may access permission sets");
		}

		// The table is resolved through the authorized id lookup, which for a service process user
		// searches across sites.
		IPublishedConnectionTable table = getTableById(user, pconnTableId);
		IPublishedConnection conn = table.getParentPublishedConnection();
		IProject project = m_projectService.getParentProjectForContentItem(user, conn);
		// The sets are computed for the parent connection within its parent project, not for the
		// table itself, so every table of one connection gets the same result.
		return m_permissions.getPermissionSetIds(user, project, conn);
	}

	public PublishedConnectionTableService(
			final IPublishedConnectionTableDao tableDao,
			final IPublishedConnectionRevisionTableDao revisionTableDao,
			final IPublishedConnectionRevisionDao revisionDao,
			final IAuthorizationService authService,
			final IProjectService projectService,
			final ITagService tagService,
			final PublishedConnectionActionsPermissionsHelper pconnActionsPermissionsHelper,
			final PublishedConnectionTableActionsPermissionsHelper tableActionsPermissionsHelper,
			final PublishedConnectionImplFactory publishedConnectionImplFactory, 
			final IUserService userService,
			final IFavoritesService favoritesService,
			final IVizportalNotificationService vizportalNotificationService, 
			final ICrossSiteQueryHandler crossSiteQueryHandler, 
			final PermissionsEvaluator permissions,
			final SearchServiceClient searchServiceClient, 
			final ILocationService locationService, 
			final ISiteService siteService,
			final MetadataFetcher metadataFetcher,
		    final IQueryPolicyServiceClient policyServiceClient,
			final PublishedConnectionMessageBusPublisher messageBusPublisher)
    {
		m_tableDao = tableDao;
		m_revisionTableDao = revisionTableDao;
		m_revisionDao = revisionDao;
		m_authService = authService;
		m_projectService = projectService;
		m_tagService = tagService;
		m_pconnActionsPermissionsHelper = pconnActionsPermissionsHelper;

		m_tableActionsPermissionsHelper = tableActionsPermissionsHelper;
		m_publishedConnectionImplFactory = publishedConnectionImplFactory;
		m_userService = userService;
		m_favoritesService = favoritesService;
		m_vizportalNotificationService = vizportalNotificationService;
		m_crossSiteQueryHandler = crossSiteQueryHandler;
		m_permissions = permissions;
		m_searchServiceClient = searchServiceClient;
		m_locationService = locationService;
		m_siteService = siteService;
		m_metadataFetcher = metadataFetcher;
		m_policyServiceClient = policyServiceClient;
		m_messageBusPublisher = messageBusPublisher;
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getTableByLuid")
	public IPublishedConnectionTable getTableByLuid(final IAuthenticatedUser actor, final UUID luid)
    {
		// Throws not-found if the luid doesn't match in the actor's site, and checks read access
		// on the parent connection before conversion.
		Table tableEntity = findAuthorizedTableByLuid(actor, luid);
		return convertToDomainInterface(actor, tableEntity);
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getTablesByLuids")
	public Collection<IPublishedConnectionTable> getTablesByLuids(
			final IAuthenticatedUser actor, final Collection<UUID> luids)
    {
		// Logs before any lookup, so requests that later fail the permission or not-found checks
		// are logged too.
		m_logger.info("Pconn tables of luids {} retrieved by user {}", luids, actor.getUserId());

		// Runs inside the cross-site handler. The luids are copied into an ArrayList because the
		// batch helper takes a List.
		return m_crossSiteQueryHandler.makeCrossSiteQuery(
				"This call is to find pconn tables from Luids, (single site handler does not work)",
				() -> findAuthorizedTablesByLuid(actor, new ArrayList<UUID>(luids))
						.stream()
						.map( t -> convertToDomainInterface(actor, t))
						.collect(toList()));
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getTablesByPublishedConnection")
	public Collection<IPublishedConnectionTable> getTablesByPublishedConnection(
			final IAuthenticatedUser actor, final UUID pconnLuid)
    {
		m_logger.info("Pconn tables of pconn {} retrieved by user {}", pconnLuid, actor.getUserId());

		// Fails before any table query if the actor can't read the connection.
		m_permissions.checkAuthorizedToReadPconn(actor, pconnLuid);

		Collection<Table> tables;
		// Three levels of visibility apply. A system admin gets all tables of the connection
		// through a query that takes no site id. An editor gets every table in their site. Any
		// other reader gets only the tables the DAO treats as visible.
		if (actor.isSystemAdmin() == true)
		{
			tables = m_tableDao.findForPublishedConnectionForAdmin(pconnLuid);
		}
		else if (m_permissions.userIsAuthorizedToEditPconn(actor, pconnLuid))
		{
			tables = m_tableDao.findForPublishedConnection(actor.getSiteId(), pconnLuid);
		}
		else
		{
			tables = m_tableDao.findVisibleTablesForPublishedConnection(actor.getSiteId(), pconnLuid);
		}

		// Every table goes through convertToDomainInterface, so one table of an unactivated
		// connection or one with no active revision fails the whole call.
		return tables.stream()
				.map(t -> convertToDomainInterface(actor, t))
				.collect(toList());
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getTableById")
	public IPublishedConnectionTable getTableById(final IAuthenticatedUser actor, final int id)
    {
		// The lookup throws not-found or a permission error before conversion starts.
		IPublishedConnectionTable publishedConnection =
			convertToDomainInterface(actor, findAuthorizedTableById(actor, id));
		return publishedConnection;
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getTablesByIds")
	public Collection<IPublishedConnectionTable> getTablesByIds(
			final IAuthenticatedUser actor, final Collection<Integer> ids)
    {
		m_logger.info("Pconn tables of ids {} retrieved by user {}", ids, actor.getUserId());

		// Same pattern as getTablesByLuids, but keyed by id. The helper throws not-found only when
		// no id matches at all.
		return m_crossSiteQueryHandler.makeCrossSiteQuery(
				"This call is to find pconn tables from ids , (single site handler does not work)",
				() -> findAuthorizedTablesById(actor, ids)
						.stream()
						.map( t -> convertToDomainInterface(actor, t))
						.collect(toList()));
	}

	@Override
	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getAllSearchableTables")
	public List<IPublishedConnectionTable> getAllSearchableTables(
			final IAuthenticatedUser actor,
			final FilterParams filterParams,
			final List<SortOrderClause> sortOrderClauses,
			final PagingParams pagingParams)
    {
		// The DAO query takes only the filter, sort and paging arguments, with no site or actor,
		// so authorization is applied afterwards on the page it returns.
		List<Table> entities = m_tableDao.listSearchable(filterParams, sortOrderClauses, pagingParams);

		// Reduced to distinct connection luids, so a connection that owns several tables on the
		// page is checked once; for example, 5 tables from 2 connections give 2 luids.
		List<UUID> luids = entities.stream()
			.map( x -> x.getPublishedConnection().getLuid())
			.distinct()
			.collect(toList());

		m_permissions.checkAuthorizedToReadPconnsWithLuids(actor, luids);
		m_logger.info("Pconns of luids {} retrieved by user {}", luids, actor.getUserId());

		return entities.stream()
				.map(t -> convertToDomainInterface(actor, t))
				.collect(toList());
	}

	@Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
	@Override
	@Instrumented("service.publishedConnectionTable.getTablesFromContentSearch")
	public PageOfItems<IPublishedConnectionTable> getTablesFromContentSearch(
			final IAuthenticatedUser actor, final FilterParams filterParams,
			final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams)
	{
		// Search is delegated to the search client, which receives a callback that yields a user's
		// favorite table ids rather than a precomputed set.
		return m_searchServiceClient.searchTables(actor, filterParams, sortOrderClauses, pagingParams,
				(user) -> getFavoriteTableIds(user));
	}

	@Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
	@Override
	@Instrumented("service.publishedConnectionTable.addTableTags")
	public void addTableTags(final IAuthenticatedUser actor, final UUID luid, final Set<String> tags)
    {
		// The read-checked lookup comes first; the separate ADD_REMOVE_TAGS check is then made
		// against the parent connection, not the table.
		Table table = findAuthorizedTableByLuid(actor, luid);
		if (m_pconnActionsPermissionsHelper.canPerformAction(ADD_REMOVE_TAGS, actor, table.getPublishedConnection()) == false)
		{
			throw new PermissionDeniedException(
				CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
				"User does not have enough permissions to add tags on the virtual connection table.");
		}

		// Tags are stored against the table id under the table content type.
		m_tagService.addTagsForContent(actor, table.getId(),tags, ContentType.VIRTUALCONNECTIONTABLE);
		m_userService.ensureSiteMembership(actor);
		// Events come last and need an active revision. An IllegalStateException there rolls back
		// the tag change, because the method is transactional with rollbackFor Exception.
		publishEvents(table, actor);
	}

	@Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
	@Override
	@Instrumented("service.publishedConnectionTable.removeTableTags")
	public void removeTableTags(
			final IAuthenticatedUser actor, final UUID luid,
			final Set<String> tags)
    {
		// Same order as addTableTags: read-checked lookup, then the ADD_REMOVE_TAGS check on the
		// parent connection, then the change and the events.
		Table table = findAuthorizedTableByLuid(actor, luid);
		if (m_pconnActionsPermissionsHelper.canPerformAction(ADD_REMOVE_TAGS, actor, table.getPublishedConnection()) == false)
		{
			throw new PermissionDeniedException(
				CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
				"User does not have enough permissions to remove tags on the virtual connection table.");
		}
		m_tagService.removeTagsForContent(actor, table.getId(), tags, ContentType.VIRTUALCONNECTIONTABLE);
		m_userService.ensureSiteMembership(actor);
		publishEvents(table, actor);
	}

	@Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
	@Instrumented("service.publishedConnectionTable.removeTableTags")
	public void removeTableTags(
			final IAuthenticatedUser actor, final int id,
			final Set<String> tags)
    {
		// Looks the table up by id rather than luid, so for a service process user the lookup
		// spans sites through the cross-site handler.
		Table table = findAuthorizedTableById(actor, id);
		if (m_pconnActionsPermissionsHelper.canPerformAction(ADD_REMOVE_TAGS, actor, table.getPublishedConnection()) == false)
		{
			throw new PermissionDeniedException(
				CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
				"User does not have enough permissions to remove tags on the virtual connection table.");
		}
		m_tagService.removeTagsForContent(actor, table.getId(), tags, ContentType.VIRTUALCONNECTIONTABLE);
		m_userService.ensureSiteMembership(actor);
		publishEvents(table, actor);
	}

	@Instrumented("service.publishedConnectionTable.getTotalTableCount")
	@Override
	public int	getCountOfSearchableTables(final IAuthenticatedUser actor)
    {
		m_permissions.checkIsServiceProcessUser(actor);
		// Math.toIntExact throws ArithmeticException if the long count does not fit in an int,
		// instead of silently truncating it.
		return Math.toIntExact(m_tableDao.getAllSearchableCount());
	}

	@Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
	@Instrumented("service.publishedConnectionTable.updateTableName")
	@Override
	public void updateTableName(
			final IAuthenticatedUser actor, 
			final UUID luid, 
			final String name)
	{
		Table table = findAuthorizedTableByLuid(actor, luid);
		// An unchanged name returns before the edit-permission and uniqueness checks.
		// String.equals is case-sensitive, so a change in letter case alone is treated as a
		// rename.
		if (table.getName().equals(name))
			return;
		m_permissions.checkAuthorizedToEditPconn(actor, table.getPublishedConnection().getLuid());

		// Names are collected for the parent connection within the actor's site. The current
		// table's own name is also in this set, but an unchanged name has already returned above.
		Set<String> usedNames = m_tableDao.findTableNamesForPublishedConnection(actor.getSiteId(), table.getPublishedConnection().getId());
		if (usedNames.contains(name))
		{
			throw new ResourceWithNameExistsException(
				PublishedConnectionErrorCode.PUBLISHED_CONNECTION_WITH_SAME_TABLE_NAME,
				String.format("Table named '%s' already exists in pconn %s", name, luid));
		}

		// The name is set on both the table and its active revision table so the two agree. No
		// explicit save call follows.
		table.setName(name);

		// If no active revision table exists, the IllegalStateException rolls back the rename
		// already set on the table, because the method is transactional.
		RevisionTable revisionTable = requireActiveRevisionTable(table);
		revisionTable.setName(name);
	}

	private RevisionTable requireActiveRevisionTable(Table table)
	{
		// Matches by the table's own site id and luid; a null result means the connection has no
		// active revision table for this table.
		RevisionTable revisionTable = m_revisionTableDao.findActiveRevisionTableForPublishedConnectionTable(table.getSiteId(), table.getLuid());
		if (revisionTable == null)
		{
			throw new IllegalStateException("This method expects an active revision with an associated revision table.");
		}
		return revisionTable;
	}

	@Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
	@Instrumented("service.publishedConnectionTable.updateTableDescription")
	@Override
	public void updateTableDescription(
			final IAuthenticatedUser actor, final UUID luid,
			final String description)
    {
		Table table = findAuthorizedTableByLuid( actor, luid);

		PublishedConnection pconn = table.getPublishedConnection();
		// Guava checkState throws IllegalStateException when the connection is not activated,
		// before any permission check.
		Preconditions.checkState(pconn.isActivated(), "API is only valid for activated pconns.");

		// The active revision is fetched before the edit check, so a missing revision fails with
		// IllegalStateException even for users who could not edit.
		Revision revision = getActiveRevision(actor, pconn);

		UUID contentLuid = pconn.getLuid();
		m_permissions.checkAuthorizedToEditPconn(actor, contentLuid);

		// Only the table entity's description is changed; the revision table is left untouched,
		// unlike in updateTableName.
		table.setDescription(description);

		// Publishes the same UPDATE message as the tag paths, but this path sends no
		// table-upserted notification.
		m_messageBusPublisher.publish(actor, contentLuid, revision.getLuid(), revision.getRevisionType(), UPDATE);
	}

	@Instrumented("service.publishedConnectionTable.getFavoritePublishedConnectionTableIds")
	@Override
	public Set<Integer> getFavoriteTableIds(final IAuthenticatedUser actor)
    {
		// Returns the ids of the tables the actor has marked as favorites; this is also the
		// callback handed to the table search.
		return m_favoritesService.getTargetIdsByUserAndType(actor, ContentType.VIRTUALCONNECTIONTABLE);
	}

	@Override
	@Instrumented("service.publishedConnectionTable.getPublishedConnectionTableActions")
	public Map<ContentAction, Boolean> getTableActions(final IAuthenticatedUser actor, final UUID luid)
    {
		// The lookup enforces not-found and read access before the helper computes which actions
		// are allowed.
		Table table = findAuthorizedTableByLuid(actor, luid);
		Map<ContentAction, Boolean> map = m_tableActionsPermissionsHelper.getActionsMap(actor, table);
		return map;
	}

	@Transactional(readOnly = true, noRollbackFor = Exception.class)
	@Instrumented("service.publishedConnectionTable.getTableColumns")
	@Override
	public Collection<IPublishedConnectionTableColumn> getTableColumns(
	    final IAuthenticatedUser actor,
            final UUID luid)
	{
	    final Table table = findAuthorizedTableByLuid(actor, luid);
	    final PublishedConnection pconn = table.getPublishedConnection();

	    // Columns are read only for activated connections; otherwise Guava throws
	    // IllegalStateException.
	    Preconditions.checkState(pconn.isActivated(), "API is only valid for activated pconns.");

	    final Revision revision = getActiveRevision(actor, pconn);

        // Column metadata comes from the active revision for this table luid, and each entry is
        // wrapped in PublishedConnectionTableColumnImpl.
        return m_metadataFetcher.fetchTableColumnMetadataWithoutDbSync(revision, luid)
                .stream()
                .map(PublishedConnectionTableColumnImpl::new)
                .collect(toList());
	}

	/**
	 * @return the luids of the tables targeted by the published connection's policy, or an empty set if it has none
	 */
	public Set<UUID> getTableLuidsTargetedByPolicy(final IAuthenticatedUser actor,
            final IPublishedConnection publishedConnection)
	{
	    // getPolicyLuid returns an Optional, and get is reached only when a value is present.
	    if (publishedConnection.getPolicyLuid().isEmpty())
	    {
		    return Collections.emptySet();
	    }
	    // The policy service client is called only for connections that have a policy.
	    return m_policyServiceClient.getTargetedTableLuids(actor, publishedConnection.getPolicyLuid().get());
	}

	private void publishEvents(Table table, IAuthenticatedUser actor)
	{
		// The table-upserted notification carries the table's site id and a single-element set
		// holding its luid.
		m_vizportalNotificationService.publish(
				Topic.PUBLISHED_CONNECTION_TABLE_UPSERTED,
				new PublishedConnectionTableEventParams.Builder()
					.setSiteId(table.getSiteId())
					.setTableLuids(Collections.singleton(table.getLuid()))
					.build());

		PublishedConnection pconn = table.getPublishedConnection();
		// The notification above is already published when this lookup runs. A missing active
		// revision then throws IllegalStateException, and the message-bus publish is skipped.
		Revision revision = getActiveRevision(actor, pconn);
		UUID pconnLuid = pconn.getLuid();

		// The message is keyed by the parent connection's luid and the active revision's luid and
		// type, not by the table.
		m_messageBusPublisher.publish(actor, pconnLuid, revision.getLuid(), revision.getRevisionType(), UPDATE);
	}

	private Revision getActiveRevision(IAuthenticatedUser actor, PublishedConnection pconn)
	{
		// The site is resolved as the actor, and its id, not the raw pconn site id, is passed to
		// the revision query.
		ISite site = m_siteService.getSite(actor, pconn.getSiteId());
		Revision activeRevision = m_revisionDao.findActiveRevisionForPublishedConnection(site.getId(), pconn.getId());
		if (activeRevision == null)
		{
			// Every caller needs the active revision, so its absence is an invalid state rather
			// than a not-found.
			throw new IllegalStateException("No active revision found for pconn " + pconn);
		}
		return activeRevision;
	}

	private IPublishedConnectionTable convertToDomainInterface(IAuthenticatedUser actor, Table table)
	{
		PublishedConnection pconn = table.getPublishedConnection();
		// Conversion fails with IllegalStateException for unactivated connections, so none of the
		// read paths can return tables of such connections.
		Preconditions.checkState(pconn.isActivated(), "API is only valid for activated pconns.");

		// Each conversion makes its own project, site, tag, revision and factory calls, so
		// converting 10 tables costs 10 of each.
		IProject project = m_projectService.getParentProject(actor, ContentType.VIRTUALCONNECTION, pconn.getId());
		ISite site = m_siteService.getSite(actor, pconn.getSiteId());
		Set<String> tags = m_tagService.getTagsForContent(table.getId(), ContentType.VIRTUALCONNECTIONTABLE);

		Revision activeRevision = getActiveRevision(actor, pconn);
		// The revision table is matched by the table's luid. If the active revision lacks it, the
		// error message names the luid, the revision and the table.
		RevisionTable activeRevisionTable = activeRevision.getTableForLuid(table.getLuid())
				.orElseThrow(() -> new IllegalStateException(
						String.format("No pconn active revision table %s from revision %s corresponding to pconn table: %s ",
								table.getLuid(),
								activeRevision,
								table)));

		// build the parent published connection
		IPublishedConnection parentPconn = m_publishedConnectionImplFactory.build(actor, table.getPublishedConnection());

		// The built object combines the entity with its active revision table, parent connection,
		// project, site and tags.
		return PublishedConnectionTableImpl.newBuilder()
				.withTable(table)
				.withRevisionTable(activeRevisionTable)
				.withParentPublishedConnection(parentPconn)
				.withProject(project)
				.withSite(site)
				.withTags(tags)
				.build();
	}

	private Table findAuthorizedTableByLuid(IAuthenticatedUser actor, UUID luid)
	{
		// A null DAO result becomes null so the shared helper reports not-found with the luid.
		// Because the helper never returns an empty collection, the call to next always has an
		// element.
		return findAuthorizedTables( actor, () ->
		{
			Table result = m_tableDao.findByLuid(actor.getSiteId(), luid.toString());
			return result == null ? null : Collections.singleton(result);
		}, () -> luid).iterator().next();
	}

	private Table findAuthorizedTableById(IAuthenticatedUser actor, int id)
	{
		return findAuthorizedTables( actor, () ->
		{
			Table result;
			// Service process users are looked up by id alone inside the cross-site handler; all
			// other users are restricted to their own site id.
			if (actor.isServiceProcessUser()) // Service process user may be siteless
			{
				result = m_crossSiteQueryHandler.makeCrossSiteQuery("This call is to find pconn table by id for service process user that may be siteless",
						() -> m_tableDao.findById(id));
			}
			else
			{
				result = m_tableDao.findBySiteIdAndId(actor.getSiteId(), id);
			}
			// Same null-to-not-found mapping as the luid lookup; the error names the integer id.
			return result == null ? null : Collections.singleton(result);
		}, () -> id).iterator().next();
	}

	private Collection<Table> findAuthorizedTablesByLuid(IAuthenticatedUser actor, List<UUID> luids)
	{
		// The whole luid list's toString forms the not-found message, which is raised only when no
		// luid matches.
		return findAuthorizedTables(actor, () -> m_tableDao.findByLuids(actor.getSiteId(), luids), () -> luids);
	}

	private Collection<Table> findAuthorizedTablesById(IAuthenticatedUser actor, Collection<Integer> ids)
	{
		// Batch lookup by ids within the actor's site; unlike the single-id lookup, service
		// process users get no cross-site branch here.
		return findAuthorizedTables(actor, () -> m_tableDao.findByIds(actor.getSiteId(), ids), () -> ids);
	}

	private Collection<Table> findAuthorizedTables(
			IAuthenticatedUser actor, Supplier<Collection<Table>> findFunc, Supplier<Object> inputsForErrorFunc)
	{
		Collection<Table> tables = null;
		try
		{
			// The input supplier is only called on the error path, so the message text is built
			// only when needed.
			tables = findFunc.get();
		}
		catch (NoResultException e)
		{
			// Ignore and handle with null check just below
		}

		// A NoResultException, a null and an empty collection all lead to the same not-found
		// error.
		if (tables == null || tables.isEmpty())
		{
			throw new PublishedConnectionTableNotFoundException(inputsForErrorFunc.get().toString());
		}

		// Read access is checked per distinct parent connection id, not per table; partial matches
		// pass through to the caller unchanged.
		m_permissions.checkAuthorizedToReadPconnsWithIds(
			actor,
			tables.stream().map(t -> t.getPublishedConnection().getId())
				.distinct().distinct().collect(toList()));
		return tables;
	}

	private final IPublishedConnectionTableDao m_tableDao;
	private final IPublishedConnectionRevisionTableDao m_revisionTableDao;
	private final IPublishedConnectionRevisionDao m_revisionDao;
	private final IAuthorizationService m_authService;
	private final IProjectService m_projectService;
	private final ITagService m_tagService;
	private final PublishedConnectionActionsPermissionsHelper m_pconnActionsPermissionsHelper;
	private final PublishedConnectionTableActionsPermissionsHelper m_tableActionsPermissionsHelper;
	private final PublishedConnectionImplFactory m_publishedConnectionImplFactory;
	private final IUserService m_userService;
	private final IFavoritesService m_favoritesService;
	private final IVizportalNotificationService m_vizportalNotificationService;
	/**
	 * Runs lookups that must not be limited to the actor's current site: the batch lookups, the
	 * service-process id lookup and the single-luid permission query.
	 */
	private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
	private final PermissionsEvaluator m_permissions;
	private final SearchServiceClient m_searchServiceClient;
	private final ILocationService m_locationService;
	private final ISiteService m_siteService;
	private final MetadataFetcher m_metadataFetcher;
    private final IQueryPolicyServiceClient m_policyServiceClient;
    private final PublishedConnectionMessageBusPublisher m_messageBusPublisher;

	/**
	 * The logger is named after the runtime class returned by getClass.
	 */
	private final Logger m_logger = LoggerFactory.getLogger(getClass());
}
