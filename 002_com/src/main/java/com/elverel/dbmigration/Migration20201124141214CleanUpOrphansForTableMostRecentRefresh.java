/*
 * Deletes rows of most_recent_refreshes whose site_id matches no row in sites, walking the table
 * in consecutive id ranges of at most BATCH_SIZE rows. migrate alternates findMaxIdForBatch, which
 * finds the upper bound of the next range, with batchDeleteOrphans, which deletes orphans whose id
 * lies in (minId, maxId]. isRunningInTransaction returns false, so the migration asks the base
 * class not to wrap these statements in one transaction.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201124141214CleanUpOrphansForTableMostRecentRefresh extends AbstractDatabaseMigration {
    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // Example: with ids 1..12000 the ranges are (0,5000], (5000,10000] and (10000,12000]; the
        // next lookup finds no ids above 12000, returns 0 and ends the loop.
        while (maxId > 0) {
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
        // COALESCE turns the empty MAX into 0, which is the loop's stop signal; this relies on ids
        // being positive.
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id " +
                " FROM (SELECT id FROM most_recent_refreshes " +
                " WHERE id > " + idToStartFrom +
                " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }

        return maxId;
    }

    private void batchDeleteOrphans(Statement st, int minId, int maxId) throws SQLException {
        // Both id bounds are ints concatenated into the SQL, so the range check is exclusive at
        // minId and inclusive at maxId, matching how the next batch starts above the previous
        // maximum.
        st.execute("DELETE FROM public.most_recent_refreshes AS most_recent_refreshes" +
                " WHERE " +
                " NOT EXISTS(SELECT NULL" +
                " FROM public.sites AS sites" +
                " WHERE sites.id = most_recent_refreshes.site_id)" +
                " AND most_recent_refreshes.id > " + minId +
                " AND most_recent_refreshes.id <= " + maxId + ";");
    }
}
