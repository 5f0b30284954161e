/*
 * Backfills geocoding.site_id from resource_usage and then deletes geocoding rows left without a
 * valid site. It walks geocoding ids in windows of up to 5000 found by findMaxIdForBatch,
 * repeating update then delete until that method returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201028154800BackfillSiteIdForGeocodingTable extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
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
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM " +
                "(SELECT id FROM geocoding " +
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
        // Matches resource_usage rows of resource_type 2 whose resource_id equals the geocoding
        // id. If several rows match one geocoding row, PostgreSQL uses one of them with no defined
        // choice.
        String updateQueryForGeocoding =
                "UPDATE geocoding SET site_id = resource_usage.site_id " +
                "FROM resource_usage " +
                "WHERE resource_usage.resource_type = 2 AND " +
                "      resource_usage.resource_id = geocoding.id " +
                " AND geocoding.id > " + minId +
                " AND geocoding.id <= " + maxId;
        st.execute(updateQueryForGeocoding);


		// This runs after the update so rows that just got a site_id survive. Rows with no
		// matching resource_usage keep their old site_id and are removed if it is null or absent
		// from sites.
		String deleteQueryForOrphans =
                "DELETE FROM geocoding WHERE (geocoding.site_id IS NULL OR " +
                "NOT EXISTS(SELECT 1 FROM sites WHERE sites.id = geocoding.site_id)) " +
                "   AND geocoding.id > " + minId +
                "   AND geocoding.id <= " + maxId;
        st.execute(deleteQueryForOrphans);
    }
}
