/*
 * Backfills site_id on resource_usage and then removes rows left without a valid site. It works in
 * id windows of up to 5000 rows found by findMaxIdForBatch. For each window, batchFillSiteId
 * deletes holder type 1 rows, copies site_id from workbooks for holder type 3 and from
 * extract_operations for holder type 4, and then deletes orphans.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201028144800BackfillSiteIdForResourceUsageTable extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // The loop ends when findMaxIdForBatch returns 0, meaning no ids lie above the last bound.
        // Each new window starts just above the previous maxId.
        while(maxId > 0) {
            batchFillSiteId(st, minId, maxId);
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
        // COALESCE yields 0 when the subquery is empty, and migrate treats that as the end.
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM " +
                "(SELECT id FROM resource_usage " +
                " WHERE id > " + idToStartFrom +
                " ORDER BY id LIMIT 5000) a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchFillSiteId(Statement st, int minId, int maxId) throws SQLException {
        // This delete is not bounded by minId and maxId, so it runs over the whole table on every
        // batch, not only on the current window.
        String deleteQuery =
                "DELETE from resource_usage WHERE resource_holder_type = 1";
        st.execute(deleteQuery);


        String updateQueryForWorkbook =
                "UPDATE resource_usage SET site_id = workbooks.site_id " +
                "FROM workbooks " +
                "WHERE resource_usage.resource_holder_type = 3 AND " +
                "      resource_usage.resource_holder_id = workbooks.id " +
                " AND resource_usage.id > " + minId +
                " AND resource_usage.id <= " + maxId;
        st.execute(updateQueryForWorkbook);


        String updateQueryForExtractOperation =
                "UPDATE resource_usage SET site_id = extract_operations.site_id " +
                "FROM extract_operations " +
                "WHERE resource_usage.resource_holder_type = 4 AND " +
                "      resource_usage.resource_holder_id = extract_operations.id " +
                " AND resource_usage.id > " + minId +
                " AND resource_usage.id <= " + maxId;
        st.execute(updateQueryForExtractOperation);


        // This runs after both updates, so rows that just received a site_id from a workbook or
        // extract operation are kept. Rows of other holder types are judged on the site_id they
        // already had.
        String deleteQueryForOrphans =
                "DELETE FROM resource_usage WHERE " +
                        "(resource_usage.site_id IS NULL OR " +
                        "       NOT EXISTS(SELECT 1 FROM sites WHERE sites.id = resource_usage.site_id)) " +
                        "   AND resource_usage.id > " + minId +
                        "   AND resource_usage.id <= " +  maxId;
        st.execute(deleteQueryForOrphans);
    }
}
