/*
 * Copies site_id from data_alerts onto data_alerts_recipients through data_alert_id, in ranges of
 * at most 5000 ids. migrate feeds each range end found by findMaxIdForBatch into batchUpdateSiteId
 * and starts the next lookup from it, stopping when the lookup returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022112856BackfillSiteIdInDataAlertsRecipients
        extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int maxIdToStartFrom = 0;
        int currentMaxId = findMaxIdForBatch(st, maxIdToStartFrom);
        while (currentMaxId > 0) {
            // Example: ids 1 to 5000 give one update over (0,5000]; the next lookup above 5000
            // finds nothing and returns 0.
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
        // The derived table a holds the ids of the next range; MAX over it is the range end.
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM data_alerts_recipients "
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
        // IS DISTINCT FROM writes NULL and differing site_id values but skips rows already equal
        // to the alert's site.
        st.execute("UPDATE public.data_alerts_recipients AS data_alerts_recipients"
                + " SET site_id = data_alerts.site_id"
                + " FROM public.data_alerts AS data_alerts"
                + " WHERE data_alerts_recipients.data_alert_id = data_alerts.id"
                + "  AND data_alerts_recipients.id > " + minId
                + " AND data_alerts_recipients.id <= " + maxId
                + " AND data_alerts_recipients.site_id IS DISTINCT FROM data_alerts.site_id");
    }
}
