/*
 * Backfills taggings.site_id from the tag each row points to in tags, in batches of up to 5000
 * taggings ordered by id. Each round asks findMaxIdForBatch for the highest id of the next 5000
 * rows above the cursor, then batchUpdateSiteId updates the ids in between. Taggings with no
 * matching tag keep their current site_id, and a tag with a NULL site_id writes NULL.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200924093538BackfillingSiteIdInTaggingsTable extends AbstractDatabaseMigration {

    private static final int BATCH_SIZE = 5000;

    @Override
    protected void migrate(Statement st) throws SQLException {
        int idToStartFrom = 0;
        // The cursor is the previous batch's top id, so consecutive ranges meet without overlap;
        // with 7000 taggings the ranges are (0,5000] and (5000,7000].
        for (int nextBatchIdToStartFrom = findMaxIdForBatch(st, idToStartFrom); nextBatchIdToStartFrom > 0; nextBatchIdToStartFrom = findMaxIdForBatch(st, nextBatchIdToStartFrom)) {
            batchUpdateSiteId(st, idToStartFrom, nextBatchIdToStartFrom);
            idToStartFrom = nextBatchIdToStartFrom;
        }
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
        // The id is concatenated as an int, so the SQL holds only digits.
        String findMaxIdForBatchQuery =
                "SELECT COALESCE(MAX(id), 0) AS max_id FROM "
                        + "(SELECT id FROM taggings "
                        + " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";

        try (ResultSet rs = st.executeQuery(findMaxIdForBatchQuery)) {
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt("max_id");
            }
        }
    }

    private void batchUpdateSiteId(Statement st, int idToStartFrom, int idToEndAt) throws SQLException {
        //  Set site_id column using corresponding value from tags table, joining tag_id column in taggings table to id column in corresponding tags table
        st.execute("UPDATE public.taggings AS taggings "
                + "SET site_id = tags.site_id "
                + "FROM public.tags AS tags "
                + "WHERE taggings.tag_id = tags.id "
                + " AND taggings.id > " + idToStartFrom + " AND taggings.id <= " + idToEndAt);
    }
}
