/*
 * Sets site_id on subscriptions_views to that of the owning subscription, handling the table in
 * ranges of at most 5000 ids. migrate loops: findMaxIdForBatch returns the next range end,
 * batchUpdateSiteId updates ids above the previous end up to it, and that end becomes the next
 * start.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022112015BackfillSiteIdInSubscriptionsViews
        extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int maxIdToStartFrom = 0;
        int currentMaxId = findMaxIdForBatch(st, maxIdToStartFrom);
        // With no rows above 0 the first lookup returns 0 and no UPDATE runs at all.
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
        // The subquery orders ids and takes the first 5000, so MAX gives the range end.
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM subscriptions_views "
                + " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
                + BATCH_SIZE + ") a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId)
            throws SQLException {
        // Rows whose subscription_id matches no subscription are skipped by the join and keep
        // their site_id, possibly NULL.
        st.execute("UPDATE public.subscriptions_views AS subscriptions_views"
                + " SET site_id = subscriptions.site_id"
                + " FROM public.subscriptions AS subscriptions"
                + " WHERE subscriptions_views.subscription_id = subscriptions.id"
                + "  AND subscriptions_views.id > " + minId
                + " AND subscriptions_views.id <= " + maxId
                + " AND subscriptions_views.site_id IS DISTINCT FROM subscriptions.site_id");
    }
}
