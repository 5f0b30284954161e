/*
 * Repairs site_id in materialize_views_job_sos_directory range by range and then removes rows in
 * the same range that still lack a valid site. Each pass of migrate gets a range end from
 * findMaxIdForBatch and hands the range to batchUpdateSiteId, which runs an UPDATE from workbooks
 * followed by a DELETE.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
 * Batched backfill of site_id in materialize_views_job_sos_directory. Rows whose site_id is still null
 * or points to no existing site are deleted.
 */
public class Migration20201021153505ForceBackfillSiteIdMVJobSosDirectory
        extends AbstractDatabaseMigration {

    /**
     * At most 5000 ids per range, so each UPDATE and DELETE pair is confined to one bounded slice
     * of the table.
     */
    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int maxIdToStartFrom = 0;
        int currentMaxId = findMaxIdForBatch(st, maxIdToStartFrom);
        // Stops when the lookup returns 0, meaning no id remains above the last range end.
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
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM materialize_views_job_sos_directory "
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
        st.execute("UPDATE public.materialize_views_job_sos_directory AS materialize_views_job_sos_directory"
                + " SET site_id = workbooks.site_id"
                + " FROM public.workbooks AS workbooks"
                + " WHERE materialize_views_job_sos_directory.workbook_id = workbooks.id"
                + "  AND materialize_views_job_sos_directory.id > " + minId
                + " AND materialize_views_job_sos_directory.id <= " + maxId
                + " AND materialize_views_job_sos_directory.site_id IS DISTINCT FROM workbooks.site_id");
        // Runs after the UPDATE so rows it could repair are kept; a row is deleted when its
        // site_id is NULL, for example one with no matching workbook and no prior value, or names
        // an id absent from sites.
        st.execute("DELETE FROM public.materialize_views_job_sos_directory AS materialize_views_job_sos_directory" 
                + " WHERE (materialize_views_job_sos_directory.site_id IS NULL OR " 
                + "  NOT EXISTS(SELECT 1 FROM sites WHERE sites.id = materialize_views_job_sos_directory.site_id))"
                + "  AND materialize_views_job_sos_directory.id > " + minId
                + "  AND materialize_views_job_sos_directory.id <= " + maxId);
    }
}
