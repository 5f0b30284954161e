/*
 * Sets site_id on materialized_views_connections from the materialized_views rows that reference
 * each connection, then deletes connections in the same id range left without a valid site.
 * migrate walks the table in ranges found by findMaxIdForBatch, calling batchUpdateSiteId once per
 * range until the lookup returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
 * Backfill site_id for all rows in materialized_views_connections
 */
public class Migration20201021154505BackfillSiteIdMVConnections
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
        // Returns the largest of the next 5000 ids above the start, or 0 through COALESCE when
        // none remain.
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM materialized_views_connections "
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
        // The join runs from materialized_views.materialized_view_connection_id to the
        // connection's id; if several views with different site_id values point at one connection,
        // PostgreSQL applies one of them without a defined choice.
        st.execute("UPDATE public.materialized_views_connections AS materialized_views_connections"
                + " SET site_id = materialized_views.site_id"
                + " FROM public.materialized_views AS materialized_views"
                + " WHERE materialized_views_connections.id = materialized_views.materialized_view_connection_id"
                + "  AND materialized_views_connections.id > " + minId
                + " AND materialized_views_connections.id <= " + maxId
                + " AND materialized_views_connections.site_id IS DISTINCT FROM materialized_views.site_id");
        // Connections that no view references keep their old site_id and are deleted here when it
        // is NULL or not found in sites.
        st.execute("DELETE FROM public.materialized_views_connections AS materialized_views_connections" 
                + " WHERE (materialized_views_connections.site_id IS NULL OR " 
                + "  NOT EXISTS(SELECT 1 FROM sites WHERE sites.id = materialized_views_connections.site_id))"
                + "  AND materialized_views_connections.id > " + minId
                + "  AND materialized_views_connections.id <= " + maxId);

    }
}
