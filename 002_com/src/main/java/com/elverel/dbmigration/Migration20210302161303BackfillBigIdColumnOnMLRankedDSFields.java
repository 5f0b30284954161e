/*
 * Runs only when the recommendations schema exists. It counts the rows whose big_id is null, runs
 * enough fixed-size UPDATE batches to cover that count, then counts again and throws if any null
 * remains.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Copies the existing id values of the ml_ranked_datasource_fields table into its big_id column,
 * in batches.
 */
public class Migration20210302161303BackfillBigIdColumnOnMLRankedDSFields
        extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        final int batchSize = 5000;
        final int nullBigIdCount = countNullBigIds(st);
        // One extra batch covers the remainder. 12000 null rows give 12000/5000 + 1 = 3 batches,
        // which handle up to 15000 rows. 10000 rows also give 3 batches, and the last one updates
        // nothing.
        final int maxBatchCount = (nullBigIdCount / batchSize) + 1;
        // Each run picks up to batchSize ids whose big_id is still null and copies id into big_id
        // for those rows. A later run therefore never revisits rows already filled.
        final String queryString =
                String.format(
                        "UPDATE recommendations.ml_ranked_datasource_fields AS dsFields " +
                        "SET big_id = dsFields.id " +
                        "FROM ( " +
                        "SELECT id FROM recommendations.ml_ranked_datasource_fields WHERE big_id IS NULL " +
                        "LIMIT %d) AS batchPage " +
                        "WHERE dsFields.id = batchPage.id;",
                        batchSize);

        for (int batchCounter = 0; batchCounter < maxBatchCount; batchCounter++) {
            st.execute(queryString);
        }

        // If there are still unmigrated ids then something has gone wrong
        if (countNullBigIds(st) > 0) {
            throw new RuntimeException(
                    "Failed to move all ids to big_id while migrating ml_ranked_datasource_fields"
            );
        }

    }

    private int countNullBigIds(Statement st) throws SQLException {
        String queryString =
                "SELECT COUNT(*) AS recordCount " +
                        "FROM recommendations.ml_ranked_datasource_fields AS dsFields " +
                        "WHERE dsFields.big_id IS NULL;";

        try (final ResultSet resultSet = st.executeQuery(queryString)) {
            // COUNT(*) always yields one row, so this branch just maps an empty result to zero.
            if (!resultSet.next()) {
                return 0;
            }

            return resultSet.getInt("recordCount");
        }
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
