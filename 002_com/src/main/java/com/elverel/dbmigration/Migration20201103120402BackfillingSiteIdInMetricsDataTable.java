/*
 * Deletes metrics_data rows whose site_id is null, one id window of up to 5000 rows at a time.
 * batchUpdateSiteId only deletes and fills in no value. migrate gets each window's upper bound
 * from findMaxIdForBatch and stops once it returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201103120402BackfillingSiteIdInMetricsDataTable extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // For ids 1 to 7000 the windows are (0,5000] and (5000,7000]. The third lookup finds
        // nothing and returns 0.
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
        String query =
                "SELECT COALESCE(MAX(id), 0) AS max_id " +
                        " FROM (SELECT id FROM metrics_data " +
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
        // Only null is tested, so a site_id with no matching sites row is left in place.
        String deleteQueryForOrphans =
                "DELETE FROM public.metrics_data " +
                        " WHERE metrics_data.site_id IS NULL " +
                        " AND metrics_data.id > " + minId +
                        " AND metrics_data.id <= " + maxId;
        st.execute(deleteQueryForOrphans);
    }
}
