/*
 * Rewrites BigQuery database-server records so that they no longer carry a host name. The filter
 * picks records of type DatabaseServer whose connection type is bigquery. findConflictingDatabase
 * looks for an existing server that matches every other key with a null host, and recanonicalize
 * clears the host on the record itself. Both methods must agree on that target key, with hostName
 * null and everything else unchanged.
 */
package com.elverel.domain.content.databases.canonicalization.changes;

import com.google.common.collect.ImmutableList;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.content.databases.DatabaseServiceHelper;
import com.elverel.domain.content.databases.DatabaseTypeHelper;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.canonicalization.DatabaseCanonicalizationChange;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.observation.IVizportalNotificationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implements a canonicalization change which ignores hostname changes for bigquery databases.
 */
@Component
public class DatabaseBigQueryIgnoreHost extends DatabaseCanonicalizationChange {
    /**
     * Logger named after this class, so its messages can be told apart from those of the other
     * canonicalization changes.
     */
    protected Logger m_logger = LoggerFactory.getLogger(DatabaseBigQueryIgnoreHost.class);

    @Autowired
    public DatabaseBigQueryIgnoreHost(IDatabaseAssetDao databaseAssetDao,
                                               DatabaseServiceHelper databaseServiceHelper,
                                               IVizportalNotificationService vizportalNotificationService,
                                               DatabaseTypeHelper databaseTypeHelper, ILockService lockService) {
        // This class keeps no collaborators of its own; findConflictingDatabase uses the inherited
        // m_databaseDao.
        super(databaseAssetDao, databaseServiceHelper, vizportalNotificationService, databaseTypeHelper, lockService);
    }

    @Override
    public IDatabaseService.CanonicalizationChangeType getChangeType() {
        // Enum tag that identifies this change among the other canonicalization changes.
        return IDatabaseService.CanonicalizationChangeType.BigQueryIgnoreHostChange;
    }

    @Override
    public GlobalSetting.Setting getSetting() {
        // Global setting key tied to this change; this class only returns it.
        return GlobalSetting.Setting.DB_SVC_BIG_QUERY_HOST_STARTED;
    }

    /**
     * Both clauses compare with EQUALS against strings; the type value comes from the enum's
     * toString, so stored type values are matched in that form.
     */
    @Override
    public FilterParams getFilterParams() {
        // Get all DatabaseServers for connection type bigquery
        return new FilterParams(ImmutableList.of(
                new FilterClause("type", FilterClause.Operator.EQUALS, IDatabase.DatabaseType.DatabaseServer.toString()),
                new FilterClause("connectionType", FilterClause.Operator.EQUALS, "bigquery")
            ));
    }

    /**
     * Instead of using the newHostName from {@link DatabaseCanonicalizationChange#findConflictingDatabase(DatabaseAsset)}
     * that function is overriden to explicitly search for null hostname, and ignoring the hostname. And this implementation
     * sets the hostname to null.
     */
    @Override
    protected DatabaseAsset findConflictingDatabase(DatabaseAsset database) {
        // The null is named so that the call below reads as searching for the rewritten host; it
        // is the same value recanonicalize writes.
        final String newHostName = null;
        // The leading false is passed as is, and every key except the host comes straight from the
        // record. For example, a server named proj on port 443 with host h is checked against an
        // existing proj/443 row that has no host.
        return m_databaseDao.findDatabaseServer(
                false,
                database.getSiteId(),
                database.getName(),
                database.getConnectionType(),
                database.getIsGroupedParent(),
                newHostName,
                database.getPort(),
                database.getExtendedConnectionType(),
                database.getService());
    }

    @Override
    public void recanonicalize(DatabaseAsset database) {
        // Only the host changes; name, port and the other keys stay, so the result is exactly the
        // key findConflictingDatabase searched for.
        database.setHostName(null);
    }
}
