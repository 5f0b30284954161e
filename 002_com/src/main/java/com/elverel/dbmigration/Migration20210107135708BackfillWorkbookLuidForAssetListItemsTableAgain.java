/*
 * Copies each workbook's luid into useable_luid on asset_list_items rows whose useable_type is
 * 'Workbook', in id-ordered slices of at most BATCH_SIZE ids. migrate repeatedly finds the top id
 * of the next slice with findMaxIdForBatch, updates the rows in that range, and then starts the
 * next search just above it.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210107135708BackfillWorkbookLuidForAssetListItemsTableAgain
        extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        while (maxId > 0) {
            batchUpdateSiteId(st, minId, maxId);
            minId = maxId;
            // The search starts after maxId, not after minId, so the slice just updated is never
            // measured again.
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
        // The aggregate query returns exactly one row, so this loop assigns maxId once. The
        // initial 0 would only remain if no row came back.
        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
        st.execute("UPDATE public.asset_list_items AS asset_list_items SET useable_luid = workbooks.luid "
                + "FROM public.workbooks AS workbooks WHERE asset_list_items.useable_id = workbooks.id "
                + "AND asset_list_items.useable_type = 'Workbook' "
                + "AND asset_list_items.id > " + minId
                + " AND asset_list_items.id <= " + maxId);
    }

}
