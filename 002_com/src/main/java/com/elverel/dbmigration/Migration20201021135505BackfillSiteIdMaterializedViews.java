/*
 * Backfills site_id on materialized_views from the workbooks row each one points at, one id range
 * at a time. migrate asks findMaxIdForBatch where the next range ends, passes that range to
 * batchUpdateSiteId, then starts the next search just above it.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201021135505BackfillSiteIdMaterializedViews
        extends AbstractDatabaseMigration {

    /**
     * Caps the ids per range; ids 1 to 12000 give the ranges (0,5000], (5000,10000] and
     * (10000,12000].
     */
    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int maxIdToStartFrom = 0;
        int currentMaxId = findMaxIdForBatch(st, maxIdToStartFrom);
        // A result of 0 means no id lies above the previous range, which ends the loop.
        while (currentMaxId > 0) {
            batchUpdateSiteId(st, maxIdToStartFrom, currentMaxId);
            maxIdToStartFrom = currentMaxId;
            currentMaxId = findMaxIdForBatch(st, maxIdToStartFrom);
        }
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    private int findMaxIdForBatch(Statement st, int idToStartFrom)
            throws SQLException {
        int maxId = 0;
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM materialized_views " + " WHERE id > "
                + idToStartFrom + " ORDER BY id LIMIT " + BATCH_SIZE
                + ") a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId)
            throws SQLException {
        // IS DISTINCT FROM also matches a NULL site_id, so NULL against workbook site 7 is set
        // while 7 against 7 is skipped.
        st.execute(
                "UPDATE public.materialized_views AS materialized_views"
                        + " SET site_id = workbooks.site_id"
                        + " FROM public.workbooks AS workbooks"
                        + " WHERE materialized_views.workbook_id = workbooks.id"
                        + "  AND materialized_views.id > " + minId
                        + " AND materialized_views.id <= " + maxId
                        + " AND materialized_views.site_id IS DISTINCT FROM workbooks.site_id");
    }
}
