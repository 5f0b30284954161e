package com.elverel.domain.content.databases.canonicalization.changes;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableAssetSourceDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.entity.TableSource;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service class that manages databases whose tables no longer have table sources.
 */
@Component
public class DisconnectedDbManager {
    /**
     * Each list is empty unless process assigns it, so callers never see null.
     */
    public static class ProcessedResult {
        private List<DatabaseAsset> m_stampedForExpiration = Collections.emptyList();
        private List<DatabaseAsset> m_expirationCancelled = Collections.emptyList();
        private List<DatabaseAsset> m_expired = Collections.emptyList();

        public List<DatabaseAsset> getStampedForExpiration() {
            return m_stampedForExpiration;
        }

        public List<DatabaseAsset> getExpired() {
            return m_expired;
        }

        public List<DatabaseAsset> getExpirationCancelled() {
            return m_expirationCancelled;
        }
    }

    /**
     * One day, i.e. 86400 seconds.
     */
    public static final long DISCONNECTED_EXPIRATION_SECONDS_DEFAULT = TimeUnit.DAYS.toSeconds(1);
    /**
     * Overrides the default above. The value is read again for every expiry check, so a change
     * takes effect on the next check.
     */
    public static final String DISCONNECTED_EXPIRATION_SECONDS_CONFIG = "databaseservice.disconnected_db_keepalive_duration_seconds";

    private final ITableAssetDao m_tableAssetDao;
    private final ITableAssetSourceDao m_tableAssetSourceDao;
    private final IDatabaseAssetDao m_databaseAssetDao;
    private final IAppConfig m_appConfig;

    @Autowired
    public DisconnectedDbManager(ITableAssetDao tableAssetDao, IDatabaseAssetDao databaseAssetDao, ITableAssetSourceDao tableAssetSourceDao, IAppConfig appConfig) {
        m_databaseAssetDao = databaseAssetDao;
        m_tableAssetDao = tableAssetDao;
        m_tableAssetSourceDao = tableAssetSourceDao;
        m_appConfig = appConfig;
    }

    /**
     * Process databases for modifying expiration state or determining Expired
     * @param databaseAssets databases to process
     * @param expirationPoint point in time where disconnected databases should be marked for expiration
     * @return ProcessedResult. Databases modified during this should have data persisted in this method if necessary.
     */
    public ProcessedResult process(Collection<DatabaseAsset> databaseAssets, Date expirationPoint) {
        // Fetch ids of databases that have tables with no table sources, looked up per site
        final Set<Integer> disconnnectedDatabases = fetchDatabaseIdsWithNoTableSources(databaseAssets);

        // Partition databases into those which are disconnected vs. those that are not
        final Map<Boolean, List<DatabaseAsset>> disconnectedDatabases = databaseAssets.stream().collect(
                Collectors.partitioningBy(databaseAsset -> disconnnectedDatabases.contains(databaseAsset.getId())));

        // For connected databases, cancel expiration and include on expirationCancelled result
        final List<DatabaseAsset> expirationCancelled = filterForCancelledExpiration(disconnectedDatabases.getOrDefault(false, Collections.emptyList()));

        // Stamping runs before the expiry check on the same list. A newly stamped database has
        // elapsed time 0, so it expires in the same call only when the configured duration is 0 or
        // negative.
        final List<DatabaseAsset> disconnectedDatabaseAssets =  disconnectedDatabases.getOrDefault(true, Collections.emptyList());
        // For disconnected databases, filter for those which have not been stamped for expiration and include on disconnectedAndStampedForExpiration result
        final List<DatabaseAsset> stampedForExpiration = stampExpirationOnNewlyExpired(disconnectedDatabaseAssets, expirationPoint);

        // For disconnected databases, filter for those which are expired and include on expired result
        final List<DatabaseAsset> expired = filterForExpired(disconnectedDatabaseAssets, expirationPoint);

        // The connected and disconnected partitions are disjoint, so a database cannot be both
        // cancelled and stamped or expired. An expired database is usually not in the stamped
        // list, since it was stamped in an earlier call.
        final ProcessedResult result = new ProcessedResult();
        result.m_expirationCancelled = expirationCancelled;
        result.m_stampedForExpiration = stampedForExpiration;
        result.m_expired = expired;
        return result;
    }

    /**
     * Stamps the disconnection time on disconnected databases which have none yet and persists them.
     * @param disconnectedDatabaseAssets disconnected via table assets no longer having table source
     * @param expirationPoint the disconnection time to stamp
     * @return the newly stamped databases
     */
    private List<DatabaseAsset> stampExpirationOnNewlyExpired(List<DatabaseAsset> disconnectedDatabaseAssets, Date expirationPoint) {
        // This filter has a side effect: it stamps and persists each database. collect forces this
        // to run. Databases that already have a stamp keep their original time, so expiry counts
        // from the first detection.
        return disconnectedDatabaseAssets.stream()
                .filter(siteDatabase -> {
                    if (Objects.isNull(siteDatabase.getSourceDisconnectedAt())) {
                        siteDatabase.setSourceDisconnectedAt(expirationPoint);
                        // Must explicitly persist
                        m_databaseAssetDao.persist(siteDatabase);
                        return true;
                    }
                    return false;
                })
                .collect(Collectors.toList());
    }

    /**
     * Filter for those which have been disconnected past a period of time
     * @param databaseAssets databases with disconnected table source state
     * @param expirationPoint the point of time relatively which expiration is determined
     * @return list of databases to be expired
     */
    private List<DatabaseAsset> filterForExpired(List<DatabaseAsset> databaseAssets, Date expirationPoint) {
        return databaseAssets.stream()
                .filter(databaseAsset -> checkDisconnectionExpired(databaseAsset, expirationPoint))
                .collect(Collectors.toList());
    }

    /**
     * Checks if database disconnection has expired.
     * @param databaseAsset database asset to check
     * @param expirationPoint the point of time relatively which expiration is determined
     * @return true if expired, false otherwise
     */
    private boolean checkDisconnectionExpired(DatabaseAsset databaseAsset, Date expirationPoint) {
        // A database that was never stamped is not considered expired.
        if (databaseAsset.getSourceDisconnectedAt() == null) {
            return false;
        }
        // E.g. stamped at T with the default 86400 s: expired once expirationPoint is at least T +
        // 86,400,000 ms. The boundary is inclusive.
        final long elapsedTimeMillis = expirationPoint.getTime() - databaseAsset.getSourceDisconnectedAt().getTime();
        return elapsedTimeMillis >= readExpirationDurationSeconds() * 1000L;
    }

    /**
     * Read the expiration duration from config, defaulting.
     * @return expiration duration in seconds
     */
    public Long readExpirationDurationSeconds() {
        // The key can be missing (NoSuchElementException) or the value null; both fall back to the
        // default. Zero or negative values are not rejected.
        Long configExpirationTime = null;
        try {
            configExpirationTime = m_appConfig.getLong(DISCONNECTED_EXPIRATION_SECONDS_CONFIG);
        } catch (NoSuchElementException e) {
            // Use the default
        }
        return Optional.ofNullable(configExpirationTime)
                .orElseGet(() -> DISCONNECTED_EXPIRATION_SECONDS_DEFAULT);
    }

    /**
     * Filter for databases that were previously disconnected but now connected.
     * And nullify disconnected expiration time.
     * @param connectedDatabases databases resolved connected
     * @return returns databases to be reported on
     */
    private List<DatabaseAsset> filterForCancelledExpiration(List<DatabaseAsset> connectedDatabases) {
        // For databases previously disconnected but found used, we nullify the disconnection time
        return connectedDatabases.stream()
                .filter(databaseAsset -> databaseAsset.getSourceDisconnectedAt() != null)
                .map(databaseAsset -> {
                    // Only databases that had a stamp are cleared, persisted and reported.
                    databaseAsset.setSourceDisconnectedAt(null);
                    m_databaseAssetDao.persist(databaseAsset);
                    return databaseAsset;
                })
                .collect(Collectors.toList());
    }


    /**
     * Finds the ids of databases that have tables without any table source, looked up per site.
     */
    private Set<Integer> fetchDatabaseIdsWithNoTableSources(Collection<DatabaseAsset> databases) {
        // Costs two DAO queries per site. A database with no tables yields no ids, so it is
        // treated as connected.
        return databases
                .stream()
                // Group by site
                .collect(Collectors.groupingBy(DatabaseAsset::getSiteId))
                .entrySet()
                .stream()
                // Fetch disconnected databases
                .flatMap(entry -> {
                    final Integer siteId = entry.getKey();
                    final List<DatabaseAsset> siteDatabases = entry.getValue();

                    final List<TableAsset> siteTableAssets = m_tableAssetDao
                            .findByDatabaseIds(
                                    siteId,
                                    siteDatabases.stream().map(DatabaseAsset::getId).collect(Collectors.toList()));

                    final List<TableSource> siteTableSources = m_tableAssetSourceDao.findBySiteIdAndTableIds(
                            siteId,
                            siteTableAssets.stream().map(TableAsset::getId).collect(Collectors.toList()));

                    // Ids of tables that have at least one source.
                    final Set<Integer> tableIdsWithSources = siteTableSources.stream().map(TableSource::getTableId).collect(Collectors.toSet());
                    // Tables with no table sources are disconnected
                    final List<TableAsset> siteTableWithNoSources = siteTableAssets.stream()
                            .filter(siteTableAsset -> !tableIdsWithSources.contains(siteTableAsset.getId()))
                            .collect(Collectors.toList());

                    // A database counts as disconnected if any one of its tables lacks a source,
                    // even when its other tables still have sources.
                    final Set<Integer> disconnnectedDatabases = siteTableWithNoSources.stream().map(TableAsset::getDatabaseId).collect(Collectors.toSet());

                    return disconnnectedDatabases.stream();
                })
                .collect(Collectors.toSet());
    }
}
