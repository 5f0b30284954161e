/*
 * Copies each metric's luid into useable_luid on asset_list_items rows whose useable_type is
 * 'Metric', working through the table in id order in slices of up to BATCH_SIZE ids. migrate
 * alternates two steps. findMaxIdForBatch finds the upper id of the next slice, and the update
 * then covers that slice. Each upper bound becomes the exclusive lower bound of the next slice,
 * until no ids remain.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107135705BackfillMetricLuidForAssetListItemsTableAgain
        extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // The loop ends when findMaxIdForBatch returns 0, meaning no id lies above the last bound.
        // For example, ids 1..12000 give the slices (0,5000], (5000,10000] and (10000,12000], and
        // then 0.
        while (maxId > 0) {
            batchUpdateSiteId(st, minId, maxId);
            minId = maxId;
            maxId = findMaxIdForBatch(st, maxId);
        }
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
        int maxId = 0;
        final String query =
                "SELECT COALESCE(MAX(id), 0) AS max_id"
                    + " FROM (SELECT id FROM asset_list_items "
                    + " WHERE id > " + idToStartFrom
                    + " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";
        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
        st.execute("UPDATE public.asset_list_items AS asset_list_items SET useable_luid = metrics.luid "
                + "FROM public.metrics AS metrics WHERE asset_list_items.useable_id = metrics.id "
                + "AND asset_list_items.useable_type = 'Metric' "
                + "AND asset_list_items.id > " + minId
                + " AND asset_list_items.id <= " + maxId);
    }

}
