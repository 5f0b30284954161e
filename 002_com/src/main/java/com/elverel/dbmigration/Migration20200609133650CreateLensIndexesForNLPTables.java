/*
 * Adds lens-aware indexes to tables in the nlp schema, but only when that schema exists in the
 * database. On datasource_usage_stats and recommendation_stats, unique indexes come in pairs, with
 * a partial index on (lens_id IS NULL) so that rows with a null lens stay unique. Plain lens_id
 * indexes are added to each listed table.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200609133650CreateLensIndexesForNLPTables extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // If the schema is missing, the method returns with nothing created and no error, so the
        // migration still counts as run.
        if (!nlpSchemaExists(st)) {
            return;
        }

        // With lens_id as the leading column, this index also serves lookups by lens_id alone,
        // alongside the separate lens index below.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS datasource_usage_stats_datasource_uri_lens_idx " +
                         "ON nlp.datasource_usage_stats(lens_id, datasource_uri)");
        // The partial index enforces a single row per datasource_uri among rows with a null
        // lens_id, which the index above cannot do because NULLs compare as distinct.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS datasource_usage_stats_datasource_uri_lens_null_idx " +
                         "ON nlp.datasource_usage_stats(datasource_uri, (lens_id IS NULL)) " +
                         "WHERE lens_id IS NULL");

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS datasource_usage_stats_lens_idx " +
                         "ON nlp.datasource_usage_stats(lens_id)");

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS expressions_lens_idx " +
                       "ON nlp.expressions(lens_id)");

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS links_lens_idx " +
                       "ON nlp.links(lens_id)");

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS queries_lens_idx " +
                       "ON nlp.queries(lens_id)");

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS visualizations_lens_idx " +
                       "ON nlp.visualizations(lens_id)");

        // One stats row is allowed per month, type, keys, hash, lens and datasource. The next
        // index applies the same rule to rows with no lens.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS recommendation_stats_with_hash_lens_idx " +
                       "ON nlp.recommendation_stats(created_month, stat_type, keys, data_hash, lens_id, datasource_uri)");

        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS recommendation_stats_with_hash_lens_null_idx " +
                       "ON nlp.recommendation_stats(created_month, stat_type, keys, data_hash, (lens_id IS NULL), datasource_uri) " +
                       "WHERE lens_id IS NULL");

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS recommendation_stats_lens_idx " +
                       "ON nlp.recommendation_stats(lens_id)");
    }

    /**
     * Answers false because every index here is built CONCURRENTLY, which PostgreSQL forbids in a
     * transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    /**
     * Returns true when information_schema lists a schema named nlp. rs.next() finds at most that
     * one row, and the result set is closed before returning.
     */
    private boolean nlpSchemaExists(Statement st) throws SQLException
    {
        try (ResultSet rs = st.executeQuery("" +
            "SELECT schema_name " +
                "FROM information_schema.schemata " +
                "WHERE schema_name = 'nlp'")) {
            return rs.next();
        }
    }
}
