/*
 * Builds unique indexes on synonyms and value_synonyms keyed by site, datasource, lens and field,
 * plus field_value on value_synonyms. Each table gets two indexes so that rows with a null lens_id
 * are also kept unique.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200609133630CreateIndicesFoSynonymTables extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        st.execute(
                "CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS synonyms_site_datasource_lens_field_idx " +
                "ON synonyms(site_id, published_datasource_id, lens_id, field_graph_id)");
        // In PostgreSQL a unique index treats NULLs as distinct. Two rows (1, 2, NULL, 3) would
        // both pass the index above, but here both map to the key (1, 2, true, 3), so the second
        // insert is rejected.
        st.execute(
                "CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS synonyms_site_datasource_lens_field_null_idx " +
                "ON synonyms(site_id, published_datasource_id, (lens_id IS NULL), field_graph_id) " +
                "WHERE lens_id IS NULL");

        st.execute(
                "CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS value_synonyms_site_ds_lens_field_value_idx " +
                        "ON value_synonyms(site_id, published_datasource_id, lens_id, field_graph_id, field_value)");
        st.execute(
                "CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS value_synonyms_site_ds_lens_field_value_null_idx " +
                        "ON value_synonyms(site_id, published_datasource_id, (lens_id IS NULL), field_graph_id, field_value) " +
                        "WHERE lens_id IS NULL");

    }

    /**
     * PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block, so this answers
     * false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
