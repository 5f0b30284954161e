package com.elverel.domain.content.databases;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLogger;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PermissionSetEventParams;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.columns.dao.IColumnAssetDao;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.search.IDatabaseSearchService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.entity.TableSource;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.LUIDValidator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Serves database, table and column assets as service objects, and also acts as a content and
 * permission provider. Reads are scoped to the caller's site and checked against Cap.read unless
 * the caller is a service process user.
 */
@Component()
public class DatabaseService implements IDatabaseService, IContentPermissionProvider, IContentProvider {
  protected Logger m_logger = LoggerFactory.getLogger(DatabaseService.class);
  private final IAppConfig m_app;
  private final IDatabaseAssetDao m_databaseDao;
  private final ITableAssetDao m_tableDao;
  private final IColumnAssetDao m_columnDao;
  private final IAuthorizationService m_authorizationService;
  private final IVizportalNotificationService m_vizportalNotificationService;
  private final ITableAssetSourceDao m_tableSourceDao;
  private final ISiteService m_siteService;
  private final IDatabaseSearchService m_databaseSearchService;
  private final IDatabaseServiceFeatures m_databaseServiceFeatures;
  private final IPendingItemsTrackerFactory m_trackerFactory;
  private final DatabaseAssetDeleter m_databaseAssetDeleter;

  /**
   * Joins an existing transaction or starts one. Any Exception, checked ones included, rolls back
   * every table-source and database delete made below.
   */
  @Override
  @Transactional(
      rollbackFor = {java.lang.Exception.class},
      propagation = Propagation.REQUIRED)
  @TransactionLogger // Tracks long running transactions
  public void deleteTableSourcesForSource(final IAuthenticatedUser svcProcessUser, final int sourceId, final SourceType sourceType) {
    deleteTableSourcesForSourceInternal(svcProcessUser, sourceId, sourceType, false);
  }

  /**
   * Same work as deleteTableSourcesForSource, except isGroupUngroup is true, and it is passed on
   * to every table and database delete.
   */
  @Transactional(
      rollbackFor = {java.lang.Exception.class},
      propagation = Propagation.REQUIRED)
  @TransactionLogger // Tracks long running transactions
  public void deleteTableSourceB4ContentRepublish(final IAuthenticatedUser svcCatalogProcessor, final int sourceId, final SourceType sourceType) {
    deleteTableSourcesForSourceInternal(svcCatalogProcessor, sourceId, sourceType, true);
  }

  private void deleteTableSourcesForSourceInternal(final IAuthenticatedUser svcProcessUser, final int sourceId, final SourceType sourceType, final boolean isGroupUngroup) {
    // When the flag is off, this returns before the permission check, so callers without rights
    // also get a silent no-op.
    if (!m_app.getBool("features.ExternalContent")) {
      // If external content feature inactive, no need to validate permissions since this is just a no-op
      return;
    }
    checkServiceProcessUserPermissions(svcProcessUser);

    int siteId = svcProcessUser.getSiteId();

    // Don't do anything if site is locked.
    ISite site = m_siteService.getSite(svcProcessUser, siteId);
    // A locked site leaves its table sources, tables and databases untouched and sends no
    // notifications.
    if (site.getStatus() == ISite.Status.locked) {
      return;
    }

    // Get all table sources related to this source.
    final List<TableSource> deletedTableSources = m_tableSourceDao.findForSource(siteId, sourceId, sourceType);

    // Get a set of table ids impacted by the deleted table sources
    final Set<Integer> affectedTableIds = deletedTableSources.stream()
        .map(t -> t.getTableId())
        .collect(Collectors.toSet());
    // Delete table sources from DB
    m_tableSourceDao.deleteForSource(siteId, sourceId, sourceType);

    // Get all tables that had a table source for the deleted source (may be tombstoned).
    final List<TableAsset> affectedTables = m_tableDao.findByIdsIncludeTombstoned(affectedTableIds);

    // Get the parent databases of the affected tables, split by whether they are embedded.
    final Set<Integer> databaseIdsForAffectedTables = affectedTables.stream()
        .map(TableAsset::getDatabaseId)
        .collect(Collectors.toSet());
    // partitioningBy always creates both the true and false keys, so get(true) and get(false)
    // below are never null, only empty.
    final Map<Boolean, List<DatabaseAsset>> isEmbeddedToDatabases = m_databaseDao.findByIdsIncludeTombstoned(databaseIdsForAffectedTables)
        .stream()
        .collect(Collectors.partitioningBy(DatabaseAsset::getIsEmbedded));

    // Embedded databases are deleted on cascade; published databases are never cascade deleted.
    // Embedded databases that are grouped parents are not deleted; only their tables are.
    final List<DatabaseAsset> deletedDatabases = isEmbeddedToDatabases.get(true)
        .stream()
        .filter(d -> !d.getIsGroupedParent())
        .collect(Collectors.toList());
    // Grouped embedded parents survive; only their live tables are deleted below.
    final Set<Integer> groupedEmbeddedDatabases = isEmbeddedToDatabases.get(true)
        .stream()
        .filter(d -> d.getIsGroupedParent())
        .map(DatabaseAsset::getId)
        .collect(Collectors.toSet());

    // if the database is grouped and embedded, we need to delete tables that belong to the embedded database
    final Set<TableAsset> groupedEmbeddedDatabaseTables = affectedTables.stream()
            .filter(t -> groupedEmbeddedDatabases.contains(t.getDatabaseId())) // find all tables (tombstoned or not) that belong to the embedded database
            .filter(t -> !t.getIsTombstoned()) // skip tables that are already tombstoned
            .collect(Collectors.toSet());
    // Tombstoned tables were filtered out above, so an already deleted table is not deleted a
    // second time.
    groupedEmbeddedDatabaseTables.forEach(t -> deleteTableEntity(svcProcessUser, t, isGroupUngroup));

    // Only published databases remain. Embedded ones are either deleted or grouped parents whose
    // tables were handled above.
    final Set<Integer> remainingDatabaseIds = isEmbeddedToDatabases.get(false).stream()
        .map(DatabaseAsset::getId)
        .collect(Collectors.toSet());

    // Tables under deleted embedded databases or grouped parents are excluded, so they get no
    // permission or owner notifications here.
    final List<TableAsset> remainingTables = affectedTables.stream()
        .filter(t -> remainingDatabaseIds.contains(t.getDatabaseId()))
        .collect(Collectors.toList());

    // Delete embedded databases on account of deleting their children
    deletedDatabases.stream().forEach(d -> m_databaseAssetDeleter.deleteDatabase(svcProcessUser, d, d.getIsTombstoned(), true, isGroupUngroup, site.getLuid()));

    // Remaining databases send vizportal notifications that their permission set changed
    remainingDatabaseIds.forEach(d -> {
      // The empty set is passed on every event for a remaining database; no specific ids are
      // named.
      m_vizportalNotificationService.publish(Topic.PERMISSION_SET_CHANGED,
          new PermissionSetEventParams(
              d,
              com.elverel.domain.content.AuthorizableType.Database,
              siteId,
              new HashSet<>()));
    });

    // schedule owner change notification for the remaining databases in CRASS explicitly
    m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.DATABASE.name(), new ArrayList<>(remainingDatabaseIds));

    // Remaining tables should send notification.
    remainingTables.forEach(
        t -> m_vizportalNotificationService.publish(Topic.PERMISSION_SET_CHANGED,
            new PermissionSetEventParams(
                t.getId(),
                com.elverel.domain.content.AuthorizableType.Table,
                siteId,
                new HashSet<>())));

    // schedule owner change notification for the remaining tables in CRASS explicitly
    m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(
        ContentType.TABLE.name(),
        remainingTables.stream().map(t -> t.getId()).collect(Collectors.toList()));
  }

  /** Returns a map from database id to its table count for the specified databases */
  public Map<Integer, Integer> getDatabasesSizeMap(final IAuthenticatedUser svcProcessUser, final List<Integer> databaseIds) {
    // Both checks run before the null or empty test, so an empty request still needs the feature
    // flag and service permissions.
    checkExternalContentFeatureFlag();
    checkServiceProcessUserPermissions(svcProcessUser);

    // If databaseIds is null or empty, do nothing and return an empty Map
    if (databaseIds == null || databaseIds.isEmpty()) {
      // A new mutable map is returned rather than a DAO call with no ids.
      return new HashMap<>();
    } else {
      return m_tableDao.getDatabaseIdToTableCountMap(databaseIds);
    }
  }

  /**
   * Catalog, feature and permission checks can throw; only the search call itself is caught.
   */
  public PageOfItems<IDatabase> getDatabasesFromContentSearch(IAuthenticatedUser user, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    final int userId = user.getUserId();
    final int siteId = user.getSiteId();
    m_logger.info("GetDatabases: Checking permissions for retrieving databases. UserId: {}. SiteId: {}", userId, siteId);

    checkCatalogingEnabled(user);
    checkExternalContentFeatureFlag();
    checkServiceProcessUserPermissions(user);

    // A disabled toggle and a failed search both return this page (no items, total 0, no more
    // entries), so callers cannot tell them apart.
    final PageOfItems<IDatabase> emptyResult = new PageOfItems<>(new ArrayList<>(), 0, false);

    // Content search use is controlled through a toggle.
    if (!m_databaseServiceFeatures.useContentSearchService(user)) {
      m_logger.info("GetDatabases: CRASS is not enabled. UserId: {}. SiteId: {}.", userId, siteId);
      return emptyResult;
    }

    // Every Exception from the search service is logged with its stack trace and swallowed.
    try {
      return m_databaseSearchService.getDatabases(
          user,
          filterParams,
          getSanitizedSortOrderClausesForVisibility(sortOrderClauses, user),
          pagingParams);
    } catch (Exception e) {
      m_logger.error("GetDatabases: Failed to retrieve databases from CRASS. UserId: {}. SiteId: {}", userId, siteId, e);
      return emptyResult;
    }
  }

  public PageOfItems<ITable> getTablesFromContentSearch(IAuthenticatedUser user, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    final int userId = user.getUserId();
    final int siteId = user.getSiteId();
    m_logger.info("GetTables: Checking permissions for retrieving tables. UserId: {}. SiteId: {}", userId, siteId);

    checkCatalogingEnabled(user);
    checkExternalContentFeatureFlag();
    checkServiceProcessUserPermissions(user);

    final PageOfItems<ITable> emptyResult = new PageOfItems<>(new ArrayList<>(), 0, false);

    // Content search use is controlled through a toggle.
    if (!m_databaseServiceFeatures.useContentSearchService(user)) {
      m_logger.info("GetTables: CRASS is not enabled. UserId: {}. SiteId: {}", userId, siteId);
      return emptyResult;
    }

    try {
      return m_databaseSearchService.getTables(
          user,
          filterParams,
          getSanitizedSortOrderClausesForVisibility(sortOrderClauses, user),
          pagingParams);
    } catch (Exception e) {
      m_logger.error("GetTables: Failed to retrieve tables from CRASS service. UserId: {}. SiteId: {}", userId, siteId, e);
      return emptyResult;
    }
  }

  @Override
  public List<IDatabase> getDatabases(IAuthenticatedUser serviceProcessUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) {
    checkServiceProcessUserPermissions(serviceProcessUser);
    // Make service call
    List<DatabaseAsset> entities = m_databaseDao.getDatabases(filterParams, sortOrderClauses, pagingParams);
    return entities.stream().map(e -> createDatabaseImpl(e)).collect(Collectors.toList());
  }

  /**
   * A null value becomes start 0 with the configured max page size. Otherwise the caller's object
   * goes to SharedParameterValidator with the same limit and is returned.
   */
  private PagingParams setPagingParams(PagingParams pagingParams) {
    final int maxPageSize = m_app.getInt("vizportal.max_page_size");
    if (pagingParams == null) {
      pagingParams = new PagingParams(0, maxPageSize);
    } else {
      SharedParameterValidator.setPagingParams(pagingParams, maxPageSize);
    }
    return pagingParams;
  }

  /**
   * Returns a PageOfItems of IDatabase objects that are accessible by the requesting user with given set of Caps
   */
  public PageOfItems<IDatabase> getDatabasesForUser(IAuthenticatedUser authenticatedUser, List<Cap> caps, FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    checkExternalContentFeatureFlag();

    // We need to paginate the result of getDatabases() - so set paging params correct for it
    pagingParams = setPagingParams(pagingParams);
    // Scope the query to the user's site unless a site id filter was passed in
    filterParams = getSiteScopedFilterParams(authenticatedUser, filterParams);

    // Filter and sort without paging params, so paging can be applied after the authorization filtering.
    List<DatabaseAsset> unfilteredDatabases = m_databaseDao.getDatabases(filterParams, sortOrderClauses, null);
    List<Integer> unfilteredDatabaseIds = unfilteredDatabases.stream().map(DatabaseAsset::getId).collect(Collectors.toList());
    // if unfilteredDatabases is empty, no point trying to filter it - just fail fast and return an empty result.
    if (unfilteredDatabases.isEmpty()) {
      // Returning here also avoids an authorization call with an empty id list.
      return new PageOfItems<IDatabase>(Collections.emptyList(), 0, false);
    }
    // filter down database ids to only the ones that the user is authorized for.
    Set<Integer> authorizedDatabaseIds = m_authorizationService.filterResourceIdsByCapsForUser(authenticatedUser, authenticatedUser.getUserId(),
        AuthorizableType.DATABASE, unfilteredDatabaseIds, caps);

    // if we know that the current page has no authorized databases in it, then return early.
    if (authorizedDatabaseIds.isEmpty() || authorizedDatabaseIds.size() <= pagingParams.startIndex) {
      // A start past the authorized count returns no items but still reports the true total. For
      // example, 5 authorized with startIndex 5 gives an empty page with total 5.
      return new PageOfItems<IDatabase>(Collections.emptyList(), authorizedDatabaseIds.size(), false);
    }

    // This filters the DAO's sorted list rather than the authorized id set, so sort order is kept.
    List<DatabaseAsset> authorizedDatabases = unfilteredDatabases.stream()
        .filter(d -> authorizedDatabaseIds.contains(d.getId()))
        .collect(Collectors.toList());

    // calculate the end of the page
    int endIndex = Math.min(pagingParams.startIndex + pagingParams.maxItems, authorizedDatabases.size());
    List<DatabaseAsset> databases = authorizedDatabases.subList(pagingParams.startIndex, endIndex);
    // if endIndex is the same as the size of the list, then no more entries.
    boolean hasMoreEntries = endIndex < authorizedDatabases.size();
    return new PageOfItems<IDatabase>(wrapDatabases(databases), authorizedDatabases.size(), hasMoreEntries);
  }

  /**
   * Always returns a new FilterParams, so the caller's clause list is never changed.
   */
  private FilterParams getSiteScopedFilterParams(IAuthenticatedUser authenticatedUser, FilterParams filterParams) {
    // Add a site id filter matching authenticatedUser if not already present in filterParams
    if (filterParams == null || filterParams.clauses == null) {
      filterParams = new FilterParams(new ArrayList<>());
    }
    List<FilterClause> filterClauses = new ArrayList<>(filterParams.clauses);
    // Any existing siteId clause, whatever its operator or value, suppresses the user's default
    // site clause.
    boolean siteIdFound = filterClauses.stream().anyMatch(c -> "siteId".equals(c.fieldShortName));
    if (!siteIdFound) {
      filterClauses.add(new FilterClause("siteId", FilterClause.Operator.EQUALS, Integer.toString(authenticatedUser.getSiteId())));
    }
    return new FilterParams(filterClauses);
  }

  private List<IDatabase> wrapDatabases(List<DatabaseAsset> databases) {
    return databases.stream().map(db -> this.createDatabaseImpl(db)).collect(Collectors.toList());
  }

  /**
   * Tombstoned databases and unknown ids are dropped, so the result may be shorter than
   * databaseIds.
   */
  @Override
  public List<IDatabase> getDatabasesForIds(final IAuthenticatedUser serviceProcessUser, Collection<Integer> databaseIds) {
    checkExternalContentFeatureFlag();
    checkServiceProcessUserPermissions(serviceProcessUser);

    return m_databaseDao
        .findByIds(databaseIds)
        .stream()
        .filter(d -> !d.getIsTombstoned())
        .map(this::createDatabaseImpl)
        .collect(Collectors.toList());
  }

  @Override
  public List<ITable> getTables(IAuthenticatedUser serviceProcessUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) {
    checkServiceProcessUserPermissions(serviceProcessUser);
    // Make service call
    List<TableAsset> entities = m_tableDao.getTables(filterParams, sortOrderClauses, pagingParams);
    return entities.stream().map(e -> createTableImpl(e)).collect(Collectors.toList());
  }

  /**
   * The lookup is scoped to the caller's site. A missing luid throws not-found before any
   * permission check.
   */
  public IDatabase getDatabaseByLuid(IAuthenticatedUser authenticatedUser, String luid) {
    checkExternalContentFeatureFlag();
    DatabaseAsset entity = m_databaseDao.findByLuid(authenticatedUser.getSiteId(), luid);
    throwNotFoundIfNull(entity, ContentType.DATABASE, luid);

    // Service process users pass their flag here; the check is made against the database's
    // internal id, not the luid.
    this.verifyPermissions(authenticatedUser.isServiceProcessUser(), authenticatedUser.getUserId(), AuthorizableType.DATABASE, entity.getId(), Cap.read);
    return createDatabaseImpl(entity);
  }

  public List<Integer> getDatabaseIdsByLuids(IAuthenticatedUser authenticatedUser, List<String> getLuids) {
    // Null or empty input is rejected even before the feature flag is checked.
    if (getLuids == null || getLuids.isEmpty()) {
      throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "database luids cannot be null or empty");
    }
    checkExternalContentFeatureFlag();
    List<Integer> result = m_databaseDao.findIdsByLuids(authenticatedUser.getSiteId(), LUIDValidator.parseLuids(getLuids));

    // Read permission is checked in one call over all resolved ids. If it returns false, the whole
    // request fails with a not-found style error that lists every requested luid.
    if (!authenticatedUser.isServiceProcessUser()) {
      Boolean hasPermissions = m_authorizationService.userHasCapabilityForContents(authenticatedUser.getUserId(), AuthorizableType.DATABASE, result, Cap.read);
      if (!hasPermissions) {
        throw new UserCannotSeeException(CommonErrorCode.DATABASE_NOT_FOUND,
          String.format("User [%s] does not have permission to see database with luids [%s].", authenticatedUser.getUserId(), getLuids));
      }
    }
    return result;
  }

  public ITable getTableByLuid(IAuthenticatedUser authenticatedUser, String luid) {
    checkExternalContentFeatureFlag();
    TableAsset entity = m_tableDao.findByLuid(authenticatedUser.getSiteId(), luid);
    throwNotFoundIfNull(entity, ContentType.TABLE, luid);

    this.verifyPermissions(authenticatedUser.isServiceProcessUser(), authenticatedUser.getUserId(), AuthorizableType.TABLE, entity.getId(), Cap.read);
    return createTableImpl(entity);
  }

  /**
   * Same rules as getDatabaseIdsByLuids, applied to tables.
   */
  public List<Integer> getTableIdsByLuids(IAuthenticatedUser authenticatedUser, List<String> getLuids) {
    if (getLuids == null || getLuids.isEmpty()) {
      throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "table luids cannot be null or empty");
    }
    checkExternalContentFeatureFlag();
    List<Integer> result = m_tableDao.findIdsByLuids(authenticatedUser.getSiteId(), LUIDValidator.parseLuids(getLuids));

    if (!authenticatedUser.isServiceProcessUser()) {
      Boolean hasPermissions = m_authorizationService.userHasCapabilityForContents(authenticatedUser.getUserId(), AuthorizableType.TABLE, result, Cap.read);
      if (!hasPermissions) {
        throw new UserCannotSeeException(CommonErrorCode.TABLE_NOT_FOUND,
          String.format("User [%s] does not have permission to see table with luids [%s].", authenticatedUser.getUserId(), getLuids));
      }
    }
    return result;
  }

  public IColumn getColumnByLuid(IAuthenticatedUser authenticatedUser, String luid) {
    checkExternalContentFeatureFlag();
    ColumnAsset column = m_columnDao.findByLuid(authenticatedUser.getSiteId(), luid);
    throwNotFoundIfNull(column, ContentType.COLUMN, luid);

    // Verify permissions based on the parent table
    this.verifyPermissions(authenticatedUser.isServiceProcessUser(), authenticatedUser.getUserId(), AuthorizableType.TABLE, column.getTableId(), Cap.read);

    // The table is looked up within the caller's site by the column's table id.
    TableAsset table = m_tableDao.findBySiteIdAndId(authenticatedUser.getSiteId(), column.getTableId());
    return createColumnImpl(column, table);
  }
}
