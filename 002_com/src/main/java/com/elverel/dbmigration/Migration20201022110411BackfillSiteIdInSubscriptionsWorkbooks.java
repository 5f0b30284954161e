/*
 * Copies each subscription's site_id onto its subscriptions_workbooks rows, in ascending ranges of
 * up to 5000 ids. migrate calls findMaxIdForBatch for the end of the next range, updates that
 * range with batchUpdateSiteId, and repeats from that end until the lookup yields 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022110411BackfillSiteIdInSubscriptionsWorkbooks
        extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int maxIdToStartFrom = 0;
        int currentMaxId = findMaxIdForBatch(st, maxIdToStartFrom);
        // For ids 1 to 7000 this runs twice, for (0,5000] and (5000,7000], then the third lookup
        // returns 0.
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
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM subscriptions_workbooks "
                + " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
                + BATCH_SIZE + ") a;";

        try (ResultSet rs = st.executeQuery(query)) {
            // The aggregate returns one row, so this reads the computed MAX once.
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId)
            throws SQLException {
        // Only rows whose site_id differs from the subscription's, NULL included, are written, so
        // a rerun rewrites no row that already matches.
        st.execute("UPDATE public.subscriptions_workbooks AS subscriptions_workbooks"
                + " SET site_id = subscriptions.site_id"
                + " FROM public.subscriptions AS subscriptions"
                + " WHERE subscriptions_workbooks.subscription_id = subscriptions.id"
                + "  AND subscriptions_workbooks.id > " + minId
                + " AND subscriptions_workbooks.id <= " + maxId
                + " AND subscriptions_workbooks.site_id IS DISTINCT FROM subscriptions.site_id");
    }
}
