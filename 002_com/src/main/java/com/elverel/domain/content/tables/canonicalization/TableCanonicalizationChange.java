/*
 * Drives a canonicalization change over table assets, with subclasses supplying the table filter,
 * the governing setting and the per-table rewrite. recanonicalizeAllExistingRecords pages through
 * matching tables in ascending id order, and for each one reloads it, applies recanonicalize and
 * persists it. Tables whose rewrite succeeds publish a TABLE_UPDATED notification. Tables whose
 * rewrite reports failure are gathered and passed in one batch to DatabaseServiceHelper once
 * paging ends.
 */
package com.elverel.domain.content.tables.canonicalization;

import com.google.common.collect.ImmutableList;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.databases.DatabaseServiceHelper;
import com.elverel.domain.content.databases.ICanonicalizationChange;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.observers.TableEventParams;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public abstract class TableCanonicalizationChange implements ICanonicalizationChange {

    protected Logger m_logger = LoggerFactory.getLogger(TableCanonicalizationChange.class);

    /**
     * Protected so subclasses can use the same DAO inside recanonicalize.
     */
    protected final ITableAssetDao m_tableDao;

    private final DatabaseServiceHelper m_databaseServiceHelper;

    private final IVizportalNotificationService m_vizportalNotificationService;

    @Autowired
    public TableCanonicalizationChange(ITableAssetDao tableDao, DatabaseServiceHelper databaseServiceHelper,
            IVizportalNotificationService vizportalNotificationService) {
        m_tableDao = tableDao;
        m_databaseServiceHelper = databaseServiceHelper;
        m_vizportalNotificationService = vizportalNotificationService;
    }

    public abstract FilterParams getFilterParams();

    @Override
    public abstract GlobalSetting.Setting getSetting();

    @Override
    public void recanonicalizeAllExistingRecords(IAuthenticatedUser userPerforming) {
        FilterParams filterParams = getFilterParams();
        // A fixed ascending-id order keeps page contents deterministic from one query to the next.
        List<SortOrderClause> sortOrderClauses = ImmutableList.of(new SortOrderClause("id", true));
        int page = 0;
        int pageSize = 1000;
        PagingParams pagingParams = new PagingParams(page, pageSize);
        // Ids of tables whose recanonicalize returned false; as a set, a table seen twice is
        // reported once.
        Set<Integer> tableIdsWithConflicts = new HashSet<>();
        List<TableAsset> tables;
        // The loop ends only when a query returns no rows, so one extra, empty query always
        // follows the last rows.
        do {
            tables = m_tableDao.getTables(filterParams, sortOrderClauses, pagingParams).stream().collect(Collectors.toList());
            for (TableAsset table : tables) {
                recanonicalizeTable(table, tableIdsWithConflicts);
            }
            page = page + pageSize;
            pagingParams = new PagingParams(page, pageSize);
        } while (tables.size() > 0);

        // Runs once after every page has been processed, even when the set is empty.
        m_databaseServiceHelper.raiseSourceEventsForTableIds(userPerforming, tableIdsWithConflicts);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void recanonicalizeTable(TableAsset table, Set<Integer> tableIdsWithConflicts) {
        Integer tableId = null;
        try {
            tableId = table.getId();
            // fetch the table again to get it inside the transaction
            table = m_tableDao.findById(tableId);
            boolean recanonicalizeSuccess = recanonicalize(table);
            // Persists even when recanonicalize returns false, so whatever it changed on the
            // entity is saved either way.
            m_tableDao.persist(table);
            if (recanonicalizeSuccess) {
                m_logger.info("Canonicalizing table {} for change {}", table.getId(), getChangeType());
                m_vizportalNotificationService.publish(Topic.TABLE_UPDATED, new TableEventParams.Builder().setTableId(table.getId())
                        .setSiteId(table.getSiteId()).setName(table.getName()).build());
            } else {
                tableIdsWithConflicts.add(tableId);
            }
        } catch (Exception e) {
            m_logger.error("Exception canonicalizing table " + tableId + " for canonicalization change " + getChangeType(), e);
        }
    }

    /**
     * The caller persists this same object afterwards, so changes must be made on it; returning
     * false sends the table to the conflict set instead of a notification.
     */
    public abstract boolean recanonicalize(TableAsset table);
}
