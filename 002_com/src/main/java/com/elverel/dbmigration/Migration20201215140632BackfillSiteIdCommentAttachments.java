/*
 * Fills comment_attachments.site_id from the owning comment, in consecutive id ranges of at most
 * BATCH_SIZE rows. findMaxIdForBatch returns the highest id among the next BATCH_SIZE ids above
 * the previous bound, or 0 once none remain. batchUpdateSiteId updates rows with id in (minId,
 * maxId].
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201215140632BackfillSiteIdCommentAttachments extends AbstractDatabaseMigration {
    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);
        // Example: ids 3 to 5004 give a first bound of 5002 and a second of 5004; the third lookup
        // returns 0.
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
                " FROM (SELECT id FROM comment_attachments " +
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
        // Attachments whose comment_id matches no comment are not joined and keep their current
        // site_id.
        st.execute("UPDATE public.comment_attachments AS comment_attachments " +
                " SET site_id = comments.site_id " +
                " FROM public.comments AS comments " +
                " WHERE comment_attachments.comment_id = comments.id " +
                " AND comment_attachments.id > " + minId +
                " AND comment_attachments.id <= " + maxId);
    }
}
