/*
 * Fills site_id in materialize_views_job_sos_directory from each row's workbook, walking the table
 * in ascending ranges of up to 5000 ids. migrate feeds each range end from findMaxIdForBatch into
 * batchUpdateSiteId and reuses it as the next start.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
 * Batched Backfill of site_id of all rows in materialize_views_job_sos_directory.
 */
public class Migration20201021153105BackfillSiteIdMVJobSosDirectory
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
        // The inner query takes the next 5000 ids above the start in order; COALESCE turns the MAX
        // of an empty set into 0, the stop signal for migrate.
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM materialize_views_job_sos_directory "
                + " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
                + BATCH_SIZE + ") a;";

        try (ResultSet rs = st.executeQuery(query)) {
            // An aggregate without GROUP BY returns exactly one row, so this loop body runs once.
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }
        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId)
            throws SQLException {
        // Rows whose workbook_id matches no workbook are not joined and keep their current
        // site_id.
        st.execute("UPDATE public.materialize_views_job_sos_directory AS materialize_views_job_sos_directory"
                + " SET site_id = workbooks.site_id"
                + " FROM public.workbooks AS workbooks"
                + " WHERE materialize_views_job_sos_directory.workbook_id = workbooks.id"
                + "  AND materialize_views_job_sos_directory.id > " + minId
                + " AND materialize_views_job_sos_directory.id <= " + maxId
                + " AND materialize_views_job_sos_directory.site_id IS DISTINCT FROM workbooks.site_id");
    }
}
