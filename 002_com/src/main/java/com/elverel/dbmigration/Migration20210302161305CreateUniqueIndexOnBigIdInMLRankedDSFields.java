/*
 * Looks the index up in the PostgreSQL catalogs and drops it concurrently only when it exists but
 * is invalid. It then builds the index concurrently unless a valid one already holds the name.
 * Nothing runs without the schema.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates a unique index on the big_id column of the ml_ranked_datasource_fields table,
 * dropping an invalid one left behind first.
 */
public class Migration20210302161305CreateUniqueIndexOnBigIdInMLRankedDSFields
        extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        // A failed concurrent build leaves an invalid index behind. IF NOT EXISTS below would see
        // its name and skip the build, so that index must go first.
        if (indexExistsAndIsInvalid(st)) {
            st.execute(
                    "DROP INDEX CONCURRENTLY IF EXISTS recommendations.ix_ml_ranked_datasource_fields_big_id;");
        }

        // Fails if two rows share a non-null big_id. PostgreSQL lets several NULLs coexist in a
        // unique index.
        st.execute(
                "CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS ix_ml_ranked_datasource_fields_big_id " +
                        "ON recommendations.ml_ranked_datasource_fields (big_id);");
    }

    /**
     * Joins the index and table catalog rows within the recommendations namespace. A valid or
     * absent index yields false.
     */
    private boolean indexExistsAndIsInvalid(Statement st) throws SQLException {
        String queryString =
                "SELECT 1 FROM pg_class pc " +
                        "INNER JOIN pg_index pi ON pi.indexrelid = pc.oid " +
                        "INNER JOIN pg_class tab ON tab.oid = pi.indrelid " +
                        "AND pc.relnamespace = tab.relnamespace " +
                        "WHERE tab.relname = 'ml_ranked_datasource_fields' " +
                        "AND tab.relnamespace = 'recommendations'::regnamespace " +
                        "AND pc.relname = 'ix_ml_ranked_datasource_fields_big_id' " +
                        "AND pi.indisvalid = false;";

        try (ResultSet rs = st.executeQuery(queryString)) {
            return rs.next();
        }
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
