/*
 * Backfills site_id on subscription_messages from the subscriptions that point to each message,
 * one id range at a time. migrate keeps the end of the last range as the start for
 * findMaxIdForBatch and passes each new range to batchUpdateSiteId until the lookup finds no more
 * ids.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022111627BackfillSiteIdInSubscriptionMessages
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
        // COALESCE yields 0 when no id exceeds the start, which is what ends the loop in migrate.
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM subscription_messages "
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
        // The link runs from subscriptions.subscription_message_id to the message id; if several
        // subscriptions with different sites share one message, PostgreSQL applies one of them
        // without a defined choice.
        st.execute("UPDATE public.subscription_messages AS subscription_messages"
                + " SET site_id = subscriptions.site_id"
                + " FROM public.subscriptions AS subscriptions"
                + " WHERE subscription_messages.id = subscriptions.subscription_message_id"
                + "  AND subscription_messages.id > " + minId
                + " AND subscription_messages.id <= " + maxId
                + " AND subscription_messages.site_id IS DISTINCT FROM subscriptions.site_id");
    }
}
