/*
 * Fills viz_snapshots.site_id from the site_id of the linked view, in consecutive id ranges of at
 * most BATCH_SIZE rows. findMaxIdForBatch returns the highest id among the next BATCH_SIZE ids
 * above the previous bound, or 0 once none remain. batchUpdateSiteId updates rows with id in
 * (minId, maxId].
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201215141611BackfillSiteIdVizSnapshots extends AbstractDatabaseMigration {
    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // An empty table gives 0 on the first lookup, so no update runs at all.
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
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id " +
                " FROM (SELECT id FROM viz_snapshots " +
                " WHERE id > " + idToStartFrom +
                " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }

        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
        // Snapshots whose view_id matches no view are not joined and keep their current site_id.
        st.execute("UPDATE public.viz_snapshots AS viz_snapshots " +
                " SET site_id = views.site_id " +
                " FROM public.views as views " +
                " WHERE viz_snapshots.view_id = views.id " +
                " AND viz_snapshots.id > " + minId +
                " AND viz_snapshots.id <= " + maxId);
    }
}
