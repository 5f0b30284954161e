/*
 * Fills site_id in most_recent_subscription_runs from subscriptions, paging on subscription_id
 * rather than an id column. migrate takes each range end from findMaxIdForBatch, updates rows with
 * subscription_id in that range through batchUpdateSiteId, and continues from that end until the
 * lookup returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022112606BackfillSiteIdInMostRecentSubscriptionRuns
        extends AbstractDatabaseMigration {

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
        // Ranges are cut on subscription_id: the next 5000 values above the start, ordered, with
        // MAX as the end and COALESCE giving 0 when none are left.
        String query = "SELECT COALESCE(MAX(subscription_id), 0) AS max_id FROM (SELECT subscription_id FROM most_recent_subscription_runs "
                + " WHERE subscription_id > " + idToStartFrom
                + " ORDER BY subscription_id LIMIT " + BATCH_SIZE + ") a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId)
            throws SQLException {
        // Both range bounds and the join use subscription_id, so each run row is matched to the
        // subscription it belongs to; rows with no such subscription keep their site_id.
        st.execute("UPDATE public.most_recent_subscription_runs AS most_recent_subscription_runs"
                + " SET site_id = subscriptions.site_id"
                + " FROM public.subscriptions AS subscriptions"
                + " WHERE most_recent_subscription_runs.subscription_id = subscriptions.id"
                + "  AND most_recent_subscription_runs.subscription_id > "
                + minId
                + " AND most_recent_subscription_runs.subscription_id <= "
                + maxId
                + " AND most_recent_subscription_runs.site_id IS DISTINCT FROM subscriptions.site_id");
    }
}
