/*
 * Backfills site_id in subscriptions_customized_views from the subscriptions table, walking
 * ascending id ranges so each UPDATE is bounded. migrate and its two helpers share only the range
 * start passed between them: findMaxIdForBatch turns it into a range end, batchUpdateSiteId
 * updates that range, and the end is the next start.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022112334BackfillSiteIdInSubscriptionsCustomizedViews
        extends AbstractDatabaseMigration {

    /**
     * Example: ids 3, 9 and 20 with a limit of 5000 fit one range, (0,20], so a single UPDATE
     * runs.
     */
    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int maxIdToStartFrom = 0;
        int currentMaxId = findMaxIdForBatch(st, maxIdToStartFrom);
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
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM subscriptions_customized_views "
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
        // A row already holding the subscription's site_id fails the IS DISTINCT FROM test and is
        // not written; a NULL site_id passes it.
        st.execute("UPDATE public.subscriptions_customized_views AS subscriptions_customized_views"
                + " SET site_id = subscriptions.site_id"
                + " FROM public.subscriptions AS subscriptions"
                + " WHERE subscriptions_customized_views.subscription_id = subscriptions.id"
                + "  AND subscriptions_customized_views.id > " + minId
                + " AND subscriptions_customized_views.id <= " + maxId
                + " AND subscriptions_customized_views.site_id IS DISTINCT FROM subscriptions.site_id");
    }
}
