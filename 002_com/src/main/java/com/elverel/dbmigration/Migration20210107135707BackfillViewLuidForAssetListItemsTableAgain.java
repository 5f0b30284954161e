/*
 * Copies each view's luid into useable_luid on asset_list_items rows whose useable_type is 'View',
 * slicing the table by id into runs of up to BATCH_SIZE rows. The slice bounds come from
 * findMaxIdForBatch, and the update runs on each half-open range in turn until the bound query
 * finds nothing above the last maximum.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107135707BackfillViewLuidForAssetListItemsTableAgain
        extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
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
        // The range (minId, maxId] matches the slice that findMaxIdForBatch measured, so
        // neighbouring slices never overlap. Rows whose useable_id has no matching views row keep
        // their current useable_luid.
        st.execute("UPDATE public.asset_list_items AS asset_list_items SET useable_luid = views.luid "
                + "FROM public.views AS views WHERE asset_list_items.useable_id = views.id "
                + "AND asset_list_items.useable_type = 'View' "
                + "AND asset_list_items.id > " + minId
                + " AND asset_list_items.id <= " + maxId);
    }

}
