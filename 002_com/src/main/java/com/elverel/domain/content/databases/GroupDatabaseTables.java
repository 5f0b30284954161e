/*
 * Groups and ungroups the tables of database assets. Grouping creates a grouped table for each
 * classified table of a primary and its secondary databases, copies permissions, data quality
 * indicators, tags and columns onto it, then tombstones the originals. Ungrouping untombstones a
 * secondary database's tables and, when asked, copies metadata back from the grouped table with
 * the same full name. Table sources are fetched on a shared five-thread pool while that work runs
 * and are joined before results are built. Copying sources onto grouped tables is deferred until
 * after the grouping transaction commits.
 */
package com.elverel.domain.content.databases;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.DatabaseService.CreatedOrFetchedTable;
import com.elverel.domain.content.databases.TableAssetMetadata.Builder;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.entity.TableSource;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorCategory;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.exceptions.DatabaseException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

@Component
public class GroupDatabaseTables {

  private final Logger m_logger = LoggerFactory.getLogger(GroupDatabaseTables.class);
  private final ITableAssetDao m_tableDao;
  private final IAuthorizationService m_authorizationService;
  private final GroupDatabasesHelper m_groupDatabasesHelper;
  private final GroupDatabaseTableColumns m_groupDatabaseTableColumns;
  private final CanonicalizationHelper m_canonicalizationHelper;
  @Autowired @Lazy private IDataQualityService m_dataQualityService;
  private final ITagService m_tagService;
  private final PermissionsCopier m_permissionsCopier;
  private final IDatabaseAssetDao m_databaseDao;
  private final GroupDatabaseTableClassifier m_groupDatabaseTableClassifier;
  private final ITableAssetSourceDao m_tableSourceDao;
  private final ExecutorService m_executorService;

  public GroupDatabaseTables(
      ITableAssetDao tableDao,
      IAuthorizationService authorizationService,
      GroupDatabasesHelper groupDatabasesHelper,
      GroupDatabaseTableColumns groupDatabaseTableColumns,
      CanonicalizationHelper canonicalizationHelper,
      ITagService tagService,
      PermissionsCopier permissionsCopier,
      IDatabaseAssetDao databaseAssetDao,
      GroupDatabaseTableClassifier groupDatabaseTableClassifier,
      ITableAssetSourceDao tableAssetSourceDao,
      SiteContextDecorator siteContextDecorator) {

    m_tableDao = tableDao;
    m_authorizationService = authorizationService;
    m_groupDatabasesHelper = groupDatabasesHelper;
    m_groupDatabaseTableColumns = groupDatabaseTableColumns;
    m_canonicalizationHelper = canonicalizationHelper;
    m_tagService = tagService;
    m_permissionsCopier = permissionsCopier;
    m_databaseDao = databaseAssetDao;
    m_groupDatabaseTableClassifier = groupDatabaseTableClassifier;
    m_tableSourceDao = tableAssetSourceDao;
    // One pool of five daemon threads backs every asynchronous step here: source fetches, tag
    // removal and the after-commit source copy. Daemon threads do not keep the JVM alive, and the
    // SiteContextDecorator is handed to the wrapping executor.
    m_executorService =
        new SiteIsolationExecutor(
            siteContextDecorator,
            Executors.newFixedThreadPool(
                5,
                new ThreadFactoryBuilder()
                    .setNameFormat("group-databases-tables-%d")
                    .setDaemon(true)
                    .build()));
  }

  /**
   * Loads the tables of the primary and of every secondary database for the user, then leaves the
   * decision to the classifier.
   */
  boolean hasSecondaryTables(IAuthenticatedUser user, DatabaseAsset primaryDatabase, Collection<DatabaseAsset> secondaryDatabases) {
    DatabaseAndTableConnection primaryDatabaseTables = m_groupDatabaseTableClassifier.getTablesForDatabase(user, primaryDatabase);
    Collection<DatabaseAndTableConnection> secondaryDatabasesTables = m_groupDatabaseTableClassifier.getTablesForDatabase(user, secondaryDatabases);
    return m_groupDatabaseTableClassifier.hasSecondaryTables(primaryDatabaseTables, secondaryDatabasesTables);
  }

  @Instrumented("service.databaseservice.group.groupDatabaseTables")
  public GroupTableResults groupDatabaseTables(
      DatabaseService databaseService,
      IAuthenticatedUser user,
      DatabaseAsset primaryDatabase,
      Collection<DatabaseAsset> secondaryDatabases,
      int groupedDbId) {
    // Feature flags, cataloging and admin rights are checked before anything is read or written,
    // so a failed check leaves no partial grouping.
    m_groupDatabasesHelper.checkExternalContentFeatureFlag();
    m_groupDatabasesHelper.checkGroupDatabaseFeatureFlag();
    m_groupDatabasesHelper.checkCatalogingEnabled(user);
    m_groupDatabasesHelper.checkIsAdmin(user);
    logDebug("Grouping database tables " + primaryDatabase.getLuid());
    // The service process user creates grouped tables and copies permissions. The calling user is
    // still used for data quality indicators and tags.
    IAuthenticatedUser serviceProcessUser =
        m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

    DatabaseAndTableConnection primaryDatabaseAndTables =
        m_groupDatabaseTableClassifier.getTablesForDatabase(user, primaryDatabase);
    Collection<DatabaseAndTableConnection> secondaryDatabasesAndTables =
        m_groupDatabaseTableClassifier.getTablesForDatabase(user, secondaryDatabases);
    // Primary and secondaries are merged into one collection so that every ungrouped table id can
    // be mapped to its database and luid in one pass.
    Collection<DatabaseAndTableConnection> allUngroupedDatabaseAndTables =
        Stream.concat(Stream.of(primaryDatabaseAndTables), secondaryDatabasesAndTables.stream())
            .collect(Collectors.toSet());
    Map<Integer, DatabaseAsset> ungroupedTableIdsToDatabases =
        m_groupDatabaseTableClassifier.mapTableIdsToDatabase(allUngroupedDatabaseAndTables);
    Map<Integer, String> ungroupedTableIdToLuids =
        m_groupDatabaseTableClassifier.mapTableIdsToLuids(allUngroupedDatabaseAndTables);
    // Started before classification and copying so the source lookup overlaps with them; it is
    // joined only after the tombstoning.
    CompletableFuture<List<TableSource>> futureTableSources =
        fetchTableSources(user.getSiteId(), ungroupedTableIdsToDatabases.keySet());

    GroupDatabaseTableClassification tableResults =
        m_groupDatabaseTableClassifier.classifyTables(
            primaryDatabaseAndTables, secondaryDatabasesAndTables, groupedDbId);

    // Shared by all four passes below. The full-name set lets metadata be copied at most once per
    // full name across passes, and the id map gathers every grouped table created or fetched.
    Set<String> groupedTableFullNames = new HashSet<>();
    Map<Integer, String> groupedTableIdsToLuids = new HashMap<>();
    Map<TableAsset, CreatedOrFetchedTable> ungroupedTablesToGroupedTables = new HashMap<>();

    // ImmutableMultimap keeps insertion order, so passes run as: primary tables with metadata,
    // secondaries matching primary tables without, non-conflicted secondaries with, conflicted
    // secondaries without. Because the primary pass runs first, a primary table claims its full
    // name before any secondary table with the same name can.
    ImmutableMultimap.of(
            tableResults.getPrimaryTableParams(), true,
            tableResults.getSecondaryTablesOfPrimaryTables(), false,
            tableResults.getNonConflictedSecondaryTables(), true,
            tableResults.getConflictedSecondaryTables(), false)
        .entries()
        .stream()
        .map(
            entry ->
                addUngroupedTablesToGroupedDatabase(
                    databaseService,
                    serviceProcessUser,
                    user,
                    entry.getKey(),
                    ungroupedTableIdsToDatabases,
                    groupedTableFullNames,
                    groupedTableIdsToLuids,
                    entry.getValue()))
        .forEach(ungroupedTablesToGroupedTables::putAll);
    // Only tables that were mapped to a grouped table are tombstoned, and this happens after every
    // pass has copied from them.
    databaseService.tombstoneTables(user, ungroupedTablesToGroupedTables.keySet(), true, true);
    logDebug("Done Grouping database tables " + primaryDatabase.getLuid());
    // Blocks until the early fetch finishes; a failed or interrupted fetch surfaces as a
    // DatabaseException.
    Collection<TableSource> tableSources = collectTableSources(futureTableSources);
    logDebug("Done collecting table sources " + primaryDatabase.getLuid());
    createGroupedTableSources(ungroupedTablesToGroupedTables, tableSources);
    logDebug("Done copying table sources to grouped tables " + primaryDatabase.getLuid());
    // Sources are deduplicated by source type and source id before being returned.
    return new GroupTableResults(
        groupedTableIdsToLuids, ungroupedTableIdToLuids, collectUniqueTableSources(tableSources));
  }

  /**
   * Spring's registerSynchronization throws IllegalStateException unless transaction
   * synchronization is active, so grouping must run inside a transaction.
   */
  private void createGroupedTableSources(Map<TableAsset, CreatedOrFetchedTable> ungroupedToGroupedTables, Collection<TableSource> ungroupedTableSources) {
    TransactionSynchronizationManager.registerSynchronization(new CopyTableSources(ungroupedToGroupedTables, ungroupedTableSources));
  }

  private Map<TableAsset, CreatedOrFetchedTable> addUngroupedTablesToGroupedDatabase(
      DatabaseService databaseService,
      IAuthenticatedUser serviceProcessUser,
      IAuthenticatedUser user,
      Collection<GroupTableInfo> tableParamsMap,
      Map<Integer, DatabaseAsset> ungroupedTableIdsToDatabases,
      Set<String> processedFullNames,
      Map<Integer, String> groupedTableIdsToLuids,
      boolean copyMetadata) {
    Map<TableAsset, CreatedOrFetchedTable> ungroupedTableToGroupedTable = new HashMap<>();
    // Sorting by ungrouped table id makes the winner for a full name deterministic: if tables 7
    // and 3 share a full name in a metadata pass, table 3 is processed first and alone copies its
    // metadata.
    List<GroupTableInfo> orderedTableParamsMap =
        tableParamsMap
            .stream()
            .sorted(Comparator.comparingInt(a -> a.getUngroupedTable().getId()))
            .collect(Collectors.toList());
    for (GroupTableInfo groupTableInfo : orderedTableParamsMap) {
      TableParams tableParams = groupTableInfo.getGroupedTableParams();
      TableAsset ungroupedTableAsset = groupTableInfo.getUngroupedTable();
      // Set.add returns true only the first time a full name is seen in any pass, and only passes
      // flagged true can claim it.
      boolean isTablesFirstCopyMetadata =
          copyMetadata && processedFullNames.add(ungroupedTableAsset.getFullName());
      // A database with controlled permissions gives its grouped tables the database's table
      // permission template instead of the ungrouped table's own permissions.
      boolean isParentLocked =
          ungroupedTableIdsToDatabases
              .get(ungroupedTableAsset.getId())
              .getControlledPermissionsEnabled();
      // Metadata (contact and description) is passed only for the first copy of a full name; later
      // tables pointing at the same grouped table pass null.
      CreatedOrFetchedTable createdOrFetchedTable =
          databaseService.createOrUpdateWithGroupOption(
              serviceProcessUser,
              tableParams,
              true,
              null,
              null,
              isTablesFirstCopyMetadata ? createTableAssetMetadata(ungroupedTableAsset) : null);
      TableAsset groupedTableAsset = createdOrFetchedTable.getTableAsset();

      logDebug("Adding metadata ungrouped database table " + ungroupedTableAsset.getLuid() +" to database table" + groupedTableAsset.getLuid());
      // Recorded before the duplicate check, so every grouped table reached appears in the result.
      groupedTableIdsToLuids.put(groupedTableAsset.getId(), groupedTableAsset.getLuid());
      // If the same ungrouped table occurs twice in a pass, only its first mapping is kept and the
      // permission, indicator and tag copying is not repeated.
      if(ungroupedTableToGroupedTable.containsKey(ungroupedTableAsset)) continue;
      ungroupedTableToGroupedTable.put(ungroupedTableAsset, createdOrFetchedTable);
      if(isTablesFirstCopyMetadata) {
        if (isParentLocked) {
          logDebug("Copying database template " + ungroupedTableAsset.getLuid() + " to database table" + groupedTableAsset.getLuid());
          m_permissionsCopier.copyDatabaseTableTemplatePermissionsToTable(
              serviceProcessUser, groupedTableAsset.getId(), ungroupedTableAsset.getDatabaseId());
        } else {
          logDebug("Copying permissions " + ungroupedTableAsset.getLuid() + " to database table" + groupedTableAsset.getLuid());
          copyPermissions(serviceProcessUser, ungroupedTableAsset.getId(), groupedTableAsset.getId());
        }
        logDebug("Adding dqws ungrouped database table " + ungroupedTableAsset.getLuid() +" to database table" + groupedTableAsset.getLuid());
        copyDataQualityIndicators(user, groupedTableAsset.getId(), ungroupedTableAsset.getId());
        logDebug("Adding tags ungrouped database table " + ungroupedTableAsset.getLuid() +" to database table" + groupedTableAsset.getLuid());
        copyTags(user, ungroupedTableAsset.getId(), groupedTableAsset.getId());
      }
      logDebug("Done Adding metadata ungrouped database table " + ungroupedTableAsset.getLuid() +" to database table" + groupedTableAsset.getLuid());
    }
    // Columns are grouped once per pass, after every table of that pass has its grouped
    // counterpart in the map.
    m_groupDatabaseTableColumns.groupColumns(
        databaseService, m_tagService, user, ungroupedTableToGroupedTable, copyMetadata);

    return ungroupedTableToGroupedTable;
  }

  /**
   * Reads the source table's indicators in every category and re-adds each one to the destination
   * with the same name, active flag, message and severity. A source with no indicators adds
   * nothing.
   */
  private void copyDataQualityIndicators(IAuthenticatedUser user, int destinationTableId, int sourceTableId) {
    ContentType tableType = ContentType.TABLE;
    Collection<IDataQualityIndicator> dataQualityIndicators =
        m_dataQualityService.getDataQualityIndicators(user, tableType, sourceTableId, Set.of(IndicatorCategory.values()));

    dataQualityIndicators.forEach(
        dataQualityIndicator ->
            m_dataQualityService.addDataQualityIndicator(
                user,
                tableType,
                destinationTableId,
                dataQualityIndicator.getIndicatorName(),
                dataQualityIndicator.getIsActive(),
                dataQualityIndicator.getMessage(),
                dataQualityIndicator.getIsSevere()));
  }

  /**
   * Pairs the per-secondary-database ungroup results with the deduplicated sources of the grouped
   * database's tables.
   */
  class UngroupResult {
    private final Set<UngroupTableResults> m_ungroupedTableResults;
    private final Set<TableSource> m_groupedDatabaseTableSources;

    UngroupResult(Set<UngroupTableResults> unGroupTableResult, Set<TableSource> groupedDatabaseTableSources ) {
      this.m_ungroupedTableResults = unGroupTableResult;
      this.m_groupedDatabaseTableSources = groupedDatabaseTableSources;
    }

    Set<UngroupTableResults> getUngroupTableResults() {
      return m_ungroupedTableResults;
    }

    Set<TableSource> getGroupedDatabaseTableSources() {
      return m_groupedDatabaseTableSources;
    }

  }

  /**
   * Fetches the grouped tables' sources asynchronously, ungroups each secondary database against
   * the same grouped database, and joins the fetch last.
   */
  @Instrumented("service.databaseservice.group.ungroupDatabaseTables")
  public UngroupResult ungroupDatabaseTables(
      DatabaseService databaseService,
      IAuthenticatedUser user,
      DatabaseAndTableConnection groupedDatabase,
      Set<DatabaseAsset> ungroupedDatabase,
      boolean copyMetadata) {

    Collection<TableAsset> groupedDatabaseTableAssets =
        groupedDatabase.getTables();
    Set<Integer> groupedDatabaseTableAssetsIds = groupedDatabaseTableAssets.stream().map(t -> t.getId()).collect(Collectors.toSet());
    CompletableFuture<List<TableSource>> futureGroupedTableSources =
        fetchTableSources(user.getSiteId(), groupedDatabaseTableAssetsIds);

    Set<UngroupTableResults> ungroupResults =
        ungroupedDatabase
            .stream()
            .map(
                unDb -> {
                 return ungroupDatabaseTables(
                      databaseService, user, unDb, groupedDatabase, copyMetadata);
                })
            .collect(Collectors.toSet());

    return new UngroupResult(ungroupResults,
            collectUniqueTableSources(futureGroupedTableSources));
  }

  private UngroupTableResults ungroupDatabaseTables(
      DatabaseService databaseService,
      IAuthenticatedUser user,
      DatabaseAsset secondaryDatabase,
      DatabaseAndTableConnection groupedDatabaseConnection,
      boolean copyMetadata) {
    // Checked once per secondary database, so a failing check stops the stream before any later
    // database is ungrouped.
    m_groupDatabasesHelper.checkExternalContentFeatureFlag();
    m_groupDatabasesHelper.checkGroupDatabaseFeatureFlag();
    m_groupDatabasesHelper.checkCatalogingEnabled(user);
    m_groupDatabasesHelper.checkIsAdmin(user);

    Map<Integer, String> deletedTableIdsToLuids = new HashMap<>();
    DatabaseAsset groupedDatabase = groupedDatabaseConnection.getDatabase();
    Collection<TableAsset> groupedDatabaseTableAssets = groupedDatabaseConnection.getTables();

    List<TableAsset> ungroupedTableAssets =
        m_tableDao.getByDatabaseId(user.getSiteId(), secondaryDatabase.getId(), true);

    // The secondary tables' sources are fetched concurrently and returned in that database's
    // UngroupTableResults.
    CompletableFuture<List<TableSource>> futureUnGroupedTableSources =
        fetchTableSources(user.getSiteId(), ungroupedTableAssets.stream().map(TableAsset::getId).collect(Collectors.toSet()));

    logDebug("untombstoning tables secondaryDatabase = " + secondaryDatabase.getLuid() + ", groupedDatabase = " + groupedDatabase.getLuid());
    databaseService.tombstoneTables(user, ungroupedTableAssets, false, !copyMetadata);
    // When metadata is copied back, the secondary tables' existing indicators are deleted first.
    // The indicators copied from the grouped tables then replace them instead of adding to them.
    if (copyMetadata) {
      Set<Integer> unGroupedTableAssetIds =
          ungroupedTableAssets.stream().map(TableAsset::getId).collect(Collectors.toSet());
      IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
      m_dataQualityService.deleteDataQualityIndicatorsForDeletedContents(
          serviceProcessUser,
          ContentType.TABLE,
          unGroupedTableAssetIds);
    }

    // Starts with every grouped table; ungroupTable removes each one matched by full name, so what
    // remains had no counterpart in this secondary database and is only logged.
    Set<TableAsset> groupedDbTablesMissingFromSecondary = new HashSet<>(groupedDatabaseTableAssets);
    // Each secondary table maps to the grouped table with an equal full name, or to an empty
    // Optional when none exists.
    Map<TableAsset, Optional<TableAsset>> secondaryTableToGroupedTable =
        m_groupDatabasesHelper.ungroupedTableToGroupedTableUseFullNameEquality(
            ungroupedTableAssets, groupedDatabaseTableAssets);

    for (Entry<TableAsset, Optional<TableAsset>> entry : secondaryTableToGroupedTable.entrySet()) {
      ungroupTable(
          databaseService,
          user,
          secondaryDatabase,
          copyMetadata,
          deletedTableIdsToLuids,
          groupedDatabase,
          groupedDbTablesMissingFromSecondary,
          entry);
    }
    logDebug("ungrouping tables columns" +
            " secondaryDatabase = " + secondaryDatabase.getLuid() +
            ", groupedDatabase = " + groupedDatabase.getLuid());

    // Columns are ungrouped with the same pairing that was used for the tables.
    m_groupDatabaseTableColumns.ungroupColumns(databaseService, m_tagService, user, secondaryTableToGroupedTable, copyMetadata, groupedDatabaseConnection);

    if (groupedDbTablesMissingFromSecondary.size() > 0) {
      m_logger.info(
          String.format(
              "Missing %d tables from secondaryDatabase id: %d in ungrouped database id: %d",
              groupedDbTablesMissingFromSecondary.size(),
              secondaryDatabase.getId(),
              groupedDatabase.getId()));
    }

    databaseService.tombstoneTables(user, ungroupedTableAssets, false, false);
    // The merge function keeps the first luid for a repeated id; without it Collectors.toMap would
    // throw IllegalStateException on a duplicate key.
    Map<Integer, String> groupedTableIdsToLuids = groupedDatabaseTableAssets.stream()
            .collect(Collectors.toMap(TableAsset::getId, TableAsset::getLuid, (s1,s2) -> s1));
    Map<Integer, String> ungroupedTableIdsToLuids = ungroupedTableAssets.stream().collect(Collectors.toMap(TableAsset::getId, TableAsset::getLuid, (s1,s2) -> s1));

    return new UngroupTableResults(
            groupedTableIdsToLuids,
            ungroupedTableIdsToLuids,
            deletedTableIdsToLuids,
            collectUniqueTableSources(futureUnGroupedTableSources));
  }

  /**
   * Handles three cases. With copyMetadata and a match, scalar metadata is copied and then
   * permissions, indicators and tags. With copyMetadata and no match, the secondary table is
   * deleted and recorded. Without copyMetadata, only the missing-table bookkeeping happens.
   */
  private void ungroupTable(
      DatabaseService databaseService,
      IAuthenticatedUser user,
      DatabaseAsset secondaryDatabase,
      boolean copyMetadata,
      Map<Integer, String> deletedTableIdsToLuids,
      DatabaseAsset groupedDatabase,
      Set<TableAsset> groupedDbTablesMissingFromSecondary,
      Entry<TableAsset, Optional<TableAsset>> entry) {
    TableAsset secondaryTable = entry.getKey();
    Optional<TableAsset> groupedTable = entry.getValue();

    if (groupedTable.isPresent()) {
      // Removing both the matched grouped table and the secondary table covers the case where the
      // set holds the secondary table itself.
      groupedDbTablesMissingFromSecondary.remove(groupedTable.get());
    }

    TableAsset secondaryTableAsset = entry.getKey();
    // we detected this table, so its found
    groupedDbTablesMissingFromSecondary.remove(secondaryTableAsset);

    if (copyMetadata && groupedTable.isPresent()) {
      TableAssetMetadata tableAssetMetadata = createTableAssetMetadata(groupedTable.get());
      boolean scalarChanged =
          databaseService.copyTableAssetMetadata(tableAssetMetadata, secondaryTableAsset);
      // copyTableAssetMetadata reports whether a scalar field changed; an unchanged table is
      // detached through the DAO.
      if (!scalarChanged) {
        m_tableDao.detach(secondaryTableAsset);
      }

      ungroupTableCopyNoneScalarMetadata(user, secondaryDatabase, groupedDatabase, secondaryTable, groupedTable);
    } else if (copyMetadata && !groupedTable.isPresent()) {
      databaseService.deleteTableEntity(user, secondaryTableAsset, true);
      deletedTableIdsToLuids.put(secondaryTableAsset.getId(), secondaryTableAsset.getLuid());
    }

  }

  /**
   * Only called when the grouped table is present, so each get() on the Optional has a value.
   */
  private void ungroupTableCopyNoneScalarMetadata(
      IAuthenticatedUser user,
      DatabaseAsset secondaryDatabase,
      DatabaseAsset groupedDatabase,
      TableAsset secondaryTable,
      Optional<TableAsset> groupedTable) {
    // permissions are copied as the service process user
    IAuthenticatedUser serviceProcessUser =
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
    logDebug("Copying permissions " +
            "ungrouping tables" +
            " secondaryDatabase = " + secondaryDatabase.getLuid() +
            ", groupedDatabase = " + groupedDatabase.getLuid() +
            "groupedTable = " + groupedTable.get().getLuid() +
            ",secondaryTable = " + secondaryTable.getLuid());
    // Direction is grouped to secondary here, the reverse of grouping.
    copyPermissions(serviceProcessUser, groupedTable.get().getId(), secondaryTable.getId());

    logDebug("Copying dqws " +
            "ungrouping tables" +
            " secondaryDatabase = " + secondaryDatabase.getLuid() +
            ", groupedDatabase = " + groupedDatabase.getLuid() +
            "groupedTable = " + groupedTable.get().getLuid() +
            "secondaryTable = " + secondaryTable.getLuid());
    copyDataQualityIndicators(user, secondaryTable.getId(), groupedTable.get().getId());

    logDebug("Copying tags " +
            "ungrouping tables" +
            " secondaryDatabase = " + secondaryDatabase.getLuid() +
            ", groupedDatabase = " + groupedDatabase.getLuid() +
            "groupedTable = " + groupedTable.get().getLuid() +
            "secondaryTable = " + secondaryTable.getLuid());
    copyTags(user, groupedTable.get().getId(), secondaryTable.getId());
  }

  /**
   * Runs on the shared pool and returns immediately. The future is not kept, so callers neither
   * wait for tag removal nor see its failures.
   */
  private void removeTags(IAuthenticatedUser user, Collection<Integer> assetIds, ContentType contentType) {
    CompletableFuture.runAsync(
        () -> {
          Map<Integer, Set<String>> contentIdToTags =
              m_tagService.getTagsForContent(assetIds, contentType);
          // All tags found on any of the contents are removed from all of those contents in one
          // call.
          m_tagService.removeTagsForContents(
              user,
              contentIdToTags.keySet(),
              contentIdToTags.values().stream().flatMap(tags -> tags.stream()).collect(Collectors.toSet()),
              contentType);
        },
        m_executorService);
  }

  /**
   * The destination's permissions are deleted first, so it ends up with the source's copied
   * permissions instead of a mix of both.
   */
  private void copyPermissions(IAuthenticatedUser serviceProcessUser, int sourceId, int destinationId) {
    m_authorizationService.deletePermissionsForContent(serviceProcessUser, AuthorizableType.TABLE, destinationId);
    m_authorizationService.copyPermissions(
        serviceProcessUser,
        Arrays.asList(destinationId),
        AuthorizableType.TABLE,
        sourceId,
        true);
  }

  private void copyTags(IAuthenticatedUser serviceProcessUser, int sourceId, int destinationId) {
    // The map may have no entry for the source id; Spring's CollectionUtils.isEmpty treats null
    // and empty alike, so a table without tags adds nothing.
    Set<String> tags = m_tagService.getTagsForContent(Arrays.asList(sourceId), ContentType.TABLE).get(sourceId);
    if (!CollectionUtils.isEmpty(tags)) {
      m_tagService.addTagsForContent(serviceProcessUser, destinationId, tags, ContentType.TABLE);
    }
  }

  /**
   * Only contact id, contact type and description are carried as scalar table metadata.
   */
  private TableAssetMetadata createTableAssetMetadata(TableAsset asset) {
    Builder builder = new Builder();
    builder.setContactId(asset.getContactId());
    builder.setContactType(asset.getContactType());
    builder.setDescription(asset.getDescription());
    return builder.build();
  }

  private CompletableFuture<List<TableSource>> fetchTableSources(int siteId, Set<Integer> tableIds){
    return CompletableFuture.supplyAsync(
            () -> m_tableSourceDao.findBySiteIdAndTableIds(siteId, tableIds),
            m_executorService);
  }

  private Set<TableSource> collectUniqueTableSources(CompletableFuture<List<TableSource>> listCompletableFuture){
    Collection<TableSource> tableSources = collectTableSources(listCompletableFuture);
    return collectUniqueTableSources(tableSources);
  }

  /**
   * Keys on the source type and source id pair and keeps the first source seen. Two tables fed by
   * the same source yield one entry. Order follows the intermediate HashMap, not the input.
   */
  private Set<TableSource> collectUniqueTableSources(Collection<TableSource> tableSources){
    return new LinkedHashSet<>(
            tableSources.stream()
                    .collect(Collectors.toMap(
                            tableSource -> Pair.of(tableSource.getSourceType(), tableSource.getSourceId()),
                            tableSource -> tableSource,
                            (tableSourceA, tableSourceB) -> tableSourceA)
                    ).values());
  }

  /**
   * Both checked exceptions from Future.get are wrapped in the same unchecked DatabaseException.
   */
  private Collection<TableSource> collectTableSources(CompletableFuture<List<TableSource>> listCompletableFuture) {
    try {
      return listCompletableFuture.get();
    } catch (InterruptedException | ExecutionException e) {
      throw new DatabaseException(
              CommonErrorCode.UNEXPECTED_ERROR_OCCURRED,
              "Error while getting table sources of table ids ",
              e);
    }
  }

  private void prepareForDeleteTables(
          IAuthenticatedUser user,
          Collection<Integer> tableIds){
    int siteId = user.getSiteId();
    IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    m_logger.info("Prepare delete for tables");
    // Permissions are deleted synchronously as the service process user, while tag removal below
    // runs asynchronously.
    m_authorizationService.deletePermissionsForContents(svcProcessUser, AuthorizableType.TABLE, new ArrayList<>(tableIds));
    removeTags(user, tableIds, ContentType.TABLE);
  }

  /**
   * Clears permissions and tags of every table in the grouped database, and tags of every column
   * of each of those tables.
   */
  void prepareForDeleteTables(IAuthenticatedUser user, DatabaseAndTableConnection groupedDatabase) {
    prepareForDeleteTables(user, groupedDatabase.getTables()
            .stream().map(t -> t.getId()).collect(Collectors.toList()));
    groupedDatabase.getTableIdToColumns().values().forEach(
            columns -> prepareForDeleteColumns(user, columns.stream().map(c -> c.getId()).collect(Collectors.toSet())));
  }

  private void prepareForDeleteColumns(
          IAuthenticatedUser user,
          Collection<Integer> columnIds){
    removeTags(user, columnIds, ContentType.COLUMN);
  }

  private void logDebug(String debugString){
    m_logger.debug(debugString);
  }

  /**
   * Holds a snapshot of ungrouped-to-grouped table ids taken at registration, so later changes to
   * the caller's map do not affect the copy.
   */
  public final class CopyTableSources extends TransactionSynchronizationAdapter {
    Map<Integer, Integer> m_ungroupedToGroupedTableIds;
    Collection<TableSource> m_ungroupedTableSources;

    private CopyTableSources(Map<TableAsset, CreatedOrFetchedTable> ungroupedToGroupedTables, Collection<TableSource> ungroupedTableSources) {
      m_ungroupedToGroupedTableIds = ungroupedToGroupedTables.entrySet().stream()
          .collect(Collectors.toMap(
              ungroupedToGroupedTable -> ungroupedToGroupedTable.getKey().getId(),
              ungroupedToGroupedTable -> ungroupedToGroupedTable.getValue().getTableAsset().getId()));
      m_ungroupedTableSources = ungroupedTableSources;
    }

    @Override
    public void afterCommit() {
      CompletableFuture.runAsync(
          () -> {
            // copy the sources in chunks of 20, one transaction per chunk
            int chunkSize = 20;
            AtomicInteger counter = new AtomicInteger();
            // The counter numbers sources sequentially and integer division buckets them: indexes
            // 0–19 go to key 0, 20–39 to key 1. For 45 sources the chunks hold 20, 20 and 5.
            m_ungroupedTableSources.stream()
                .collect(Collectors.groupingBy(t -> counter.getAndIncrement() / chunkSize))
                .values()
                .forEach(ungroupedTableSource -> copyTableSourceFromUngroupedToGroupedDb(ungroupedTableSource));
          },
          m_executorService);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void copyTableSourceFromUngroupedToGroupedDb(Collection<TableSource> tableSources) {
      tableSources.forEach(
          tableSource -> {
            // Each copy keeps the source type, site and source id but points at the grouped table
            // and gets a fresh creation time.
            Integer groupedTableId = m_ungroupedToGroupedTableIds.get(tableSource.getTableId());
            TableSource groupedTableSource = new TableSource();
            groupedTableSource.setSourceType(tableSource.getSourceType());
            groupedTableSource.setSiteId(tableSource.getSiteId());
            groupedTableSource.setCreatedAt(new Date());
            groupedTableSource.setTableId(groupedTableId);
            groupedTableSource.setSourceType(tableSource.getSourceType());
            groupedTableSource.setSourceId(tableSource.getSourceId());
            m_tableSourceDao.persist(groupedTableSource);
          });
    }

    @Override
    public int getOrder() {
      return Integer.MIN_VALUE;
    }
  }
}
