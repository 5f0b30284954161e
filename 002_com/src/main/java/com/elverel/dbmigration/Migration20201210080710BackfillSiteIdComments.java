/*
 * Fills comments.site_id from the workbook of the commented view, in consecutive id ranges of at
 * most BATCH_SIZE rows. findMaxIdForBatch returns the highest id among the next BATCH_SIZE ids
 * above the previous bound, or 0 once none remain. batchUpdateSiteId updates rows with id in
 * (minId, maxId], and the loop continues until that 0 comes back.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201210080710BackfillSiteIdComments extends AbstractDatabaseMigration {
    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // Example: with 7000 comments, the first lookup returns 5000 and the second returns 7000.
        // The third returns 0, so two updates run.
        while (maxId > 0) {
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
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id " +
                " FROM (SELECT id FROM comments " +
                " WHERE id > " + idToStartFrom +
                " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";

        try (ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                maxId = rs.getInt("max_id");
            }
        }

        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
        // Only comments with commentable_type 'View' whose view and workbook rows both exist take
        // part in the join. Other comments in the range keep their site_id unchanged.
        st.execute("UPDATE public.comments AS comments " +
                " SET site_id = workbooks.site_id " +
                " FROM public.workbooks AS workbooks, public.views as views " +
                " WHERE comments.commentable_type = 'View' " +
                " AND comments.commentable_id = views.id " +
                " AND views.workbook_id = workbooks.id " +
                " AND comments.id > " + minId +
                " AND comments.id <= " + maxId);
    }
}
