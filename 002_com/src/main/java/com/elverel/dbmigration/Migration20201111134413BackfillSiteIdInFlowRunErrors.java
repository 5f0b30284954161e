/*
 * Copies site_id from flows onto flow_run_errors, matching on flow_id. It walks flow_run_errors
 * ids in windows of up to 5000 rows found by findMaxIdForBatch until that method returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201111134413BackfillSiteIdInFlowRunErrors extends AbstractDatabaseMigration {
    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // Each window is (minId, maxId], and the next lookup starts above maxId, so each id is
        // visited once.
        while(maxId > 0) {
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
        // COALESCE turns the NULL from an empty window into 0, the stop value that migrate checks.
        String query =
                "SELECT COALESCE(MAX(id), 0) AS max_id" +
                        " FROM (SELECT id FROM flow_run_errors " +
                        " WHERE id > " + idToStartFrom +
                        " ORDER BY id LIMIT 5000) a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
        // IS DISTINCT FROM picks up rows whose site_id is null and skips rows that already match,
        // so a rerun changes nothing. Errors whose flow_id matches no flow are left as they are.
        final String updateStmt =
                "UPDATE public.flow_run_errors AS flow_run_errors"
                + " SET site_id = flows.site_id"
                + " FROM public.flows AS flows"
                + " WHERE flow_run_errors.flow_id = flows.id "
                + " AND flow_run_errors.id > " + minId
                + " AND flow_run_errors.id <= " + maxId
                + " AND flow_run_errors.site_id IS DISTINCT FROM flows.site_id";
        st.execute(updateStmt);
    }
}
