/*
 * Removes extract_sessions rows whose site_id is null or names no row in sites. It walks the table
 * in id windows of up to 5000 rows: findMaxIdForBatch gives each window's upper bound, and
 * batchDeleteOrphans deletes orphans in the range above the previous bound.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022161320DeleteOphansForExtractSessionsTable extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // A bound of 0 means no ids lie above minId, so the loop stops. For ids 1 to 12000 the
        // windows are (0,5000], (5000,10000] and (10000,12000], and the fourth lookup returns 0.
        while(maxId > 0) {
            batchDeleteOrphans(st, minId, maxId);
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
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM " +
                "(SELECT id FROM extract_sessions " +
                " WHERE id > " + idToStartFrom +
                " ORDER BY id LIMIT 5000) a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchDeleteOrphans(Statement st, int minId, int maxId) throws SQLException {
        String query =
                "DELETE FROM public.extract_sessions AS extract_sessions WHERE " +
                        "(extract_sessions.site_id IS NULL OR " +
                        " NOT EXISTS(SELECT 1 FROM sites WHERE sites.id = extract_sessions.site_id)) " +
                        " AND extract_sessions.id > " + minId +
                        " AND extract_sessions.id <= " + maxId;
        st.execute(query);
    }
}
