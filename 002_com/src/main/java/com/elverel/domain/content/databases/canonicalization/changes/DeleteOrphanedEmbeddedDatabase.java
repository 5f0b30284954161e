/*
 * Removes embedded database assets whose source content is gone or has expired, as one
 * canonicalization change that runs only when its feature is on and the caller is an admin or a
 * service-process user. A run first deletes tombstoned embedded databases left by content
 * republishing whose disconnection is older than the expiration window. It then pages through all
 * embedded databases and looks up each one's source item as its site's service-process user.
 * Databases whose source is not found, plus disconnected ones that the disconnected-database
 * manager reports as expired, are deleted in small batches. The orphan pass stops at a
 * configurable per-run maximum, and per-page counts are merged into one summary that is logged.
 */
package com.elverel.domain.content.databases.canonicalization.changes;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.databases.DatabaseAssetDeleter;
import com.elverel.domain.content.databases.ICanonicalizationChange;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.jpa.DatabaseAssetDaoJpa;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DeleteOrphanedEmbeddedDatabase implements ICanonicalizationChange {
  /**
   * Config key for the cap on orphan-pass deletes per run; the tombstone pass never reads it.
   */
  public static final String MAX_DATABASE_DELETES_PER_RUN_CONFIG  = "databaseservice.max_database_deletes_per_run";
  public static final int MAX_DATABASE_DELETES_PER_RUN_DEFAULT = 10000;

  /**
   * Config key for how many databases go to the deleter in one call; the default of 5 splits 12
   * databases into batches of 5, 5 and 2.
   */
  public static final String BATCH_SIZE_OF_DELETE_DATABASES_CONFIG = "databaseservice.batch_size_of_delete_databases" ;
  public static final int BATCH_SIZE_OF_DELETE_DATABASES_DEFAULT = 5;

  /**
   * Config key for the DAO page size that both passes use when querying.
   */
  public static final String QUERY_PAGE_SIZE_CONFIG = "databaseservice.batch_delete_query_page_size";
  public static final int QUERY_PAGE_SIZE_DEFAULT = 1000;

  /**
   * Selects only embedded databases for the orphan pass.
   */
  private static FilterParams s_filterIsEmbedded = new FilterParams(
          ImmutableList.of(new FilterClause(DatabaseAssetDaoJpa.FIELD_IS_EMBEDDED, FilterClause.Operator.EQUALS, String.valueOf(true))));

  /**
   * Selects embedded databases tombstoned because their content was republished; each run appends
   * a disconnected-at cutoff to a copy of this list.
   */
  private static List<FilterClause> s_filterForTombstonesFromRepublish = ImmutableList.of(
          new FilterClause(DatabaseAssetDaoJpa.FIELD_IS_EMBEDDED, FilterClause.Operator.EQUALS, String.valueOf(true)),
          new FilterClause(DatabaseAssetDaoJpa.FIELD_IS_TOMBSTONED, FilterClause.Operator.EQUALS, String.valueOf(true)),
          new FilterClause(DatabaseAssetDaoJpa.FIELD_TOMBSTONED_REASON, FilterClause.Operator.EQUALS, DatabaseAsset.TombstoneReason.contentRepublished.toString()));

  /**
   * Sorting on id gives a fixed row order, which the orphan pass's offset arithmetic relies on.
   */
  private static List<SortOrderClause> s_sortOrder = ImmutableList.of(new SortOrderClause("id", true));

  private Logger m_logger = LoggerFactory.getLogger(DeleteOrphanedEmbeddedDatabase.class);

  private final IServerContentService m_serverContentService;
  private final IDatabaseAssetDao m_databaseDao;
  private final IAuthorizationService m_authorizationService;
  private final IFeatureActivationService m_featureActivationService;
  /**
   * Supplies the expiration window for the tombstone pass and sorts disconnected databases into
   * expired, cancelled and stamped groups.
   */
  private final DisconnectedDbManager m_disconnectedDbManager;
  private final DatabaseAssetDeleter m_databaseAssetDeleter;
  private final IAppConfig m_appConfig;

  @Autowired
  public DeleteOrphanedEmbeddedDatabase(
          IServerContentService contentService,
          IDatabaseAssetDao databaseAssetDao,
          IAuthorizationService authorizationService,
          IFeatureActivationService featureActivationService,
          DisconnectedDbManager disconnectedDbManager,
          DatabaseAssetDeleter databaseAssetDeleter,
          IAppConfig appConfig) {
    m_databaseDao = databaseAssetDao;
    m_serverContentService = contentService;
    m_authorizationService = authorizationService;
    m_featureActivationService = featureActivationService;
    m_disconnectedDbManager = disconnectedDbManager;
    m_databaseAssetDeleter = databaseAssetDeleter;
    m_appConfig = appConfig;
  }

  /**
   * Tombstones are handled before orphans. deleteOrphanedRecords creates its own counts object, so
   * the tombstone count is written into it afterwards so that the final log line holds both.
   */
  @Override
  @Instrumented("service.database.deleteOrphanedEmbeddedDatabase.recanonicalizeAllExistingRecords")
  public void recanonicalizeAllExistingRecords(IAuthenticatedUser user) {
    checkFeatureEnabledOrThrow();
    checkAuthorizedOrThrow(user);

    m_logger.info("Starting removal of orphaned embedded databases");

    int tombstonedOrphans = deleteTombstonedRecords(user);
    DeleteOrphanedEmbeddedDatabaseCounts totalCounts = deleteOrphanedRecords(user);
    totalCounts.getDeletedTombstones().setValue(tombstonedOrphans);
    m_logger.info("Finished removal of orphaned embedded databases " + totalCounts);
  }

  @Instrumented("service.database.deleteOrphanedEmbeddedDatabase.deleteTombstonedRecords")
  @VisibleForTesting
  int deleteTombstonedRecords(IAuthenticatedUser user) {
    // Cutoff is now minus the configured window; with 86400 seconds, only databases disconnected
    // at least a day ago match.
    Instant expiredTime = Instant.now().minusSeconds(m_disconnectedDbManager.readExpirationDurationSeconds());

    // Copies the shared immutable list so that the per-run cutoff clause can be appended.
    List<FilterClause> clauses = new ArrayList<>(s_filterForTombstonesFromRepublish);
    clauses.add(new FilterClause(DatabaseAssetDaoJpa.FIELD_SOURCE_DISCONNECTED_AT, FilterClause.Operator.LESS_THAN_OR_EQUALS, expiredTime.toString()));

    int pageSize = readPageSize();
    // Always asks for offset 0, because every deleted row leaves the filter, so the next query
    // returns the rows that come after it.
    PagingParams pagingParams = new PagingParams(0, pageSize);

    int countDeletes = 0;
    List<DatabaseAsset> databases = m_databaseDao.getDatabasesIncludeTombstoned(new FilterParams(clauses), s_sortOrder, pagingParams);
    // Ends when the DAO returns null or an empty page; the count is the sum of page sizes handed
    // to the deleter.
    while(databases != null && databases.size() != 0) {
      deleteDatabases(user, databases);
      countDeletes += databases.size();
      databases = m_databaseDao.getDatabasesIncludeTombstoned(new FilterParams(clauses), s_sortOrder, pagingParams);
    }

    m_logger.info("Done deleting " + countDeletes + " tombstoned databases");
    return countDeletes;
  }

  @Instrumented("service.database.deleteOrphanedEmbeddedDatabase.deleteOrphanedRecords")
  @VisibleForTesting
  DeleteOrphanedEmbeddedDatabaseCounts deleteOrphanedRecords(IAuthenticatedUser user) {
    // Accumulates per-page counts; the deleted figure is overwritten with the running total after
    // each page.
    DeleteOrphanedEmbeddedDatabaseCounts totalCounts = new DeleteOrphanedEmbeddedDatabaseCounts();
    int startIndex = 0;
    int pageSize = readPageSize();
    int totalDeleted = 0;

    DeleteOrphanedEmbeddedDatabaseCounts pageResultsCount;
    do {
      m_logger.info("Processing page with start index = " + startIndex);

      PagingParams pagingParams = new PagingParams(startIndex, pageSize);
      // A null result means the DAO page was empty, which marks the end of the data; an empty
      // non-null result only means the page held grouped parents, and paging goes on.
      ExtractOrphansResults results = fetchPageAndExtractOrphans(user, pagingParams);
      if(results == null) {
        m_logger.info("Done fetching and extracting orphans " + totalCounts);
        break;
      }

      pageResultsCount = results.getDeleteOrphanedEmbeddedDatabaseCounts();
      // Caps this page's orphans so that the running total never passes the per-run maximum.
      List<DatabaseAsset> trimmedDatabases = trimMaxDeletes(totalDeleted, results);
      deleteDatabases(user, trimmedDatabases);

      int  deletedDbCountForPage = trimmedDatabases.size();
      // Records the number actually handed to the deleter, which after trimming can be fewer than
      // the orphans found.
      pageResultsCount.getDeleted().setValue(deletedDbCountForPage);
      totalDeleted += deletedDbCountForPage;
      totalCounts.add(pageResultsCount);

      // Total deleted for overall job
      totalCounts.getDeleted().setValue(totalDeleted);

      m_logger.info("Finished processing page start index = " + startIndex +", page results = " + pageResultsCount );

      // Adjust startIndex by page size less the deleted count because those records are no longer matching the filter.
      // Not an issue for disconnected databases as they update the disconnectedAt but are still valid to fetch the next page.
      startIndex = startIndex + pageSize - deletedDbCountForPage;
    } while(totalDeleted < readMaxDeletes());

    // Reached only when the loop ended on the cap rather than through the null break.
    if(totalDeleted >= readMaxDeletes()) {
      m_logger.info("Deleted  "+ totalDeleted +" database assets. Max deletes = " + readMaxDeletes());
    }

    return totalCounts;
  }

  @Instrumented("service.database.deleteDatabases")
  private void deleteDatabases(IAuthenticatedUser user, List<DatabaseAsset> databaseAssets) {
    // Returns early so that partitioning an empty list does no deleter calls.
    if(databaseAssets.size() == 0) {
      return;
    }

    // Partitions are consecutive slices in order; only the last can be shorter than the batch
    // size.
    List<List<DatabaseAsset>> batches = Lists.partition(databaseAssets, readBatchDeleteSize());
    batches.forEach(batch -> m_databaseAssetDeleter.batchDeleteDatabases(user, batch));
  }

  private List<DatabaseAsset> trimMaxDeletes(int totalDeleteCountSoFar, ExtractOrphansResults results) {
    int maxDeletes = readMaxDeletes();
    List<DatabaseAsset> orphanedDatabases = results.getOrphanedDatabases();
    // Example: max 10000, 9800 deleted so far and 500 orphans gives 10300, so only the first 200
    // are kept.
    int potentialTotalDeletes = orphanedDatabases.size() + totalDeleteCountSoFar;
    // Integer.MAX_VALUE turns the cap off.
    if(maxDeletes != Integer.MAX_VALUE
            && maxDeletes < potentialTotalDeletes) {
      // Calculate how many records can be deleted and return that slice.
      int newDeleteSize = (maxDeletes - totalDeleteCountSoFar);
      m_logger.info("Trimming delete database size " + potentialTotalDeletes + " as max delete database count = " + maxDeletes + " has been reached. ");

      return orphanedDatabases.subList(0, newDeleteSize);
    }

    return orphanedDatabases;
  }

  @Instrumented("service.database.fetchPageAndExtractOrphans")
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public ExtractOrphansResults fetchPageAndExtractOrphans(IAuthenticatedUser user, PagingParams pagingParams) {
    // Checks are repeated here because this method is public and transactional, and can be called
    // on its own.
    checkFeatureEnabledOrThrow();
    checkAuthorizedOrThrow(user);

    // Taken once before the query and passed down as the expiry reference time for every database
    // on this page.
    final Date now = Date.from(Instant.now());

    List<DatabaseAsset> page = m_databaseDao.getDatabases(s_filterIsEmbedded, s_sortOrder, pagingParams);
    if(page.size() == 0) {
      return null;
    }
    // Workbook grouping parent databases are never candidates for deletion, so they are dropped
    // before any source lookup.
    List<DatabaseAsset> databases = page.stream()
            .filter(database -> !database.getIsGroupedParent())//Filter out any workbook grouping DBs
            .collect(Collectors.toList());
    if(databases.size() == 0) {
      // The empty non-null result lets the caller advance by a full page, since nothing is
      // deleted.
      return new ExtractOrphansResults(new ArrayList<>(), new DeleteOrphanedEmbeddedDatabaseCounts());
    }

    return extractOrphans(databases, now);
  }

  @Instrumented("service.database.extractOrphans")
  private ExtractOrphansResults extractOrphans(Collection<DatabaseAsset> databases, Date expiryMaxTime) {
    // Callers pass a non-empty collection, so the null here does not reach deleteOrphanedRecords.
    if(databases.size() == 0) {
      return null;
    }

    // Resolves one service-process user per distinct site, so each site is looked up once rather
    // than once per database.
    Map<Integer, IAuthenticatedUser> siteIdSvcProcesor = databases.stream()
            .map(DatabaseAsset::getSiteId)
            .distinct()
            .collect(Collectors.toMap(siteId -> siteId, m_authorizationService::getAuthenticatedServiceProcessUser));

    // Sorts each database by whether its source workbook or data source can still be fetched as
    // that site's service-process user.
    Map<Boolean, List<DatabaseAsset>> databaseSourcesExists = databases.stream()
            .collect(Collectors.partitioningBy(database -> this.downstreamContentExists(database, siteIdSvcProcesor.get(database.getSiteId()))));

    // if there are no downstream workbooks or data sources partition to the 'false'
    List<DatabaseAsset> databasesWithDeletedSources = databaseSourcesExists.getOrDefault(false, Collections.emptyList());
    List<DatabaseAsset> databasesWithSources = databaseSourcesExists.getOrDefault(true, Collections.emptyList());

    DisconnectedDbManager.ProcessedResult disconnectedDatabase;
    // When skipped, an empty ProcessedResult means every disconnected count for this page is zero
    // and no expired ones are added.
    if(databasesWithDeletedSources.size() < readMaxDeletes()) {// Do not process disconnected DB's if the main page size could over flow the max delete amount.
      disconnectedDatabase = m_disconnectedDbManager.process(databasesWithSources, expiryMaxTime);
    } else {
      disconnectedDatabase = new DisconnectedDbManager.ProcessedResult();
    }

    // Return all orphaned database _for deletion_
    List<DatabaseAsset> orphanedDatabases = Stream.concat(databasesWithDeletedSources.stream(), disconnectedDatabase.getExpired().stream())
            .collect(Collectors.toList());

    DeleteOrphanedEmbeddedDatabaseCounts resultCounts = new DeleteOrphanedEmbeddedDatabaseCounts();
    resultCounts.getDownsStreamContentDeleted().add(databasesWithDeletedSources.size());
    resultCounts.getDisconnectedExpirationCancelled().add(disconnectedDatabase.getExpirationCancelled().size());
    resultCounts.getDisconnectedAndExpired().add(disconnectedDatabase.getExpired().size());
    resultCounts.getDisconnectedAndStampedForExpiration().add(disconnectedDatabase.getStampedForExpiration().size());
    // Counts every non-grouped database examined on the page, whether or not it was deleted.
    resultCounts.getTotalProcessed().add(databases.size());

    return new ExtractOrphansResults(orphanedDatabases, resultCounts);
  }

  private boolean downstreamContentExists(DatabaseAsset databaseAsset, IAuthenticatedUser svcSiteUser) {
    Integer sourceId = databaseAsset.getSourceId();
    SourceType sourceType = databaseAsset.getSourceType();
    // Only a NotFoundException marks the source as gone; any other runtime error is logged and the
    // database is treated as still having content, so a failed lookup never causes a delete.
    try{
      getSourceOrFail(sourceType, sourceId, svcSiteUser);
    } catch(NotFoundException e) {
      m_logger.info(String.format("Source id = %d of type %s not found for embedded database id = %d", sourceId, sourceType.toString(), databaseAsset.getId()));
      return false;
    } catch(RuntimeException e){
      m_logger.info(String.format("Source id = %d of type %s error while processing embedded database id = %d", sourceId, sourceType.toString(), databaseAsset.getId()), e);
    }

    return true;
  }

  private IContentItem getSourceOrFail(SourceType sourceType, int sourceId, IAuthenticatedUser svcProcessUser) {
    // Maps the database's source type to a content type and fetches that item by id as the given
    // user.
    return m_serverContentService.getItemById(svcProcessUser, SourceType.convertToContentType(sourceType), sourceId);
  }

  private void checkAuthorizedOrThrow(IAuthenticatedUser user) {
    // Any one of site admin, system admin or service-process user is enough.
    if(!user.isSiteAdmin() && !user.isSystemAdmin() && !user.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
              "User " + user.getUserId() + " is not authorized to act on this database." );
    }
  }

  private void checkFeatureEnabledOrThrow() {
    // The whole change is gated by this feature flag, checked on entry to both public entry
    // points.
    if (!m_featureActivationService.isFeatureActive("DeleteOrphanedEmbeddedDatabaseAssets")) {
      throw new FeatureNotEnabledException("DeletedOrphanedEmbeddedDatabaseAssets feature not enabled");
    }
  }

  @Override
  public IDatabaseService.CanonicalizationChangeType getChangeType() {
    return IDatabaseService.CanonicalizationChangeType.DeleteOrphanedEmbeddedDatabase;
  }

  @Override
  public GlobalSetting.Setting getSetting() {
    return GlobalSetting.Setting.DB_SVC_DELETE_ORPHANED_EMBEDDED_STARTED;
  }

  private int readPageSize() {
    return readConfig(QUERY_PAGE_SIZE_CONFIG, QUERY_PAGE_SIZE_DEFAULT);
  }

  private int readMaxDeletes() {
    return readConfig(MAX_DATABASE_DELETES_PER_RUN_CONFIG, MAX_DATABASE_DELETES_PER_RUN_DEFAULT);
  }

  private int readBatchDeleteSize() {
    return readConfig(BATCH_SIZE_OF_DELETE_DATABASES_CONFIG, BATCH_SIZE_OF_DELETE_DATABASES_DEFAULT);
  }

  /**
   * Each read goes to config; a missing key, signalled by NoSuchElementException, falls back to
   * the default and is logged.
   */
  private int readConfig(String config, int defaultValue) {
    int value = defaultValue;
    try {
      value = m_appConfig.getInt(config);
    } catch(NoSuchElementException e) {
      m_logger.info("Could not find config = "+ config+", defaulting to " + defaultValue);
    }

    return value;
  }

  /**
   * Pairs the orphans found on one page with that page's counts; deleteOrphanedRecords later sets
   * the deleted figure on those counts.
   */
  static class ExtractOrphansResults {
    List<DatabaseAsset> m_orphanedDatabases;
    DeleteOrphanedEmbeddedDatabaseCounts  m_deleteOrphanedEmbeddedDatabaseCounts;

    ExtractOrphansResults(List<DatabaseAsset> orphanedDatabases, DeleteOrphanedEmbeddedDatabaseCounts deleteOrphanedEmbeddedDatabaseCounts) {
      m_orphanedDatabases = orphanedDatabases;
      m_deleteOrphanedEmbeddedDatabaseCounts = deleteOrphanedEmbeddedDatabaseCounts;
    }

    List<DatabaseAsset> getOrphanedDatabases() {
      return m_orphanedDatabases;
    }

    DeleteOrphanedEmbeddedDatabaseCounts getDeleteOrphanedEmbeddedDatabaseCounts() {
      return m_deleteOrphanedEmbeddedDatabaseCounts;
    }
  }
}
