/*
 * Indexes the suggestion tables. It adds one plain lookup index on nlp_suggested_questions and
 * pairs of unique indexes on both tables. In each pair, one index covers rows with a lens and a
 * partial index on (lens_id IS NULL) covers rows without one. IF NOT EXISTS makes a repeated run
 * skip indexes that are already built.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200609133640CreateIndicesForSuggestionsTables extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // Non-unique, so it only speeds lookups by site, datasource and lens, and it also indexes
        // rows whose lens_id is null.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " +
                         "nlp_suggested_questions_lens_datasource_site_idx " +
                         "ON nlp_suggested_questions(site_id, published_datasource_id, lens_id)");

        // A question's sort_order must be unique within its parent group for one site, datasource
        // and lens.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS " +
                         "nlp_suggested_questions_site_id_ds_id_lens_id_par_key " +
                         "ON nlp_suggested_questions(site_id, published_datasource_id, lens_id, parent_group_id, sort_order)");

        // For example, two questions with lens_id NULL, site 1, datasource 2, group 5 and
        // sort_order 0 both give the key (1, 2, true, 5, 0), so the second is rejected. The index
        // above would accept it.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS " +
                         "nlp_suggested_questions_site_id_ds_id_lens_id_par_null_key " +
                         "ON nlp_suggested_questions(site_id, published_datasource_id, (lens_id IS NULL), parent_group_id, sort_order) " +
                         "WHERE lens_id IS NULL");

        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS " +
                         "nlp_suggestion_groups_site_id_ds_id_lens_id_sort_key " +
                         "ON nlp_suggestion_groups(site_id, published_datasource_id, lens_id, sort_order)");

        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS " +
                         "nlp_suggestion_groups_site_id_ds_id_lens_id_sort_null_key " +
                         "ON nlp_suggestion_groups(site_id, published_datasource_id, (lens_id IS NULL), sort_order) " +
                         "WHERE lens_id IS NULL");

        // Group names must be unique per site, datasource and lens. The partial index after it
        // does the same for groups with no lens.
        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS " +
                         "nlp_suggestion_groups_site_id_ds_id_lens_id_group_name_idx " +
                         "ON nlp_suggestion_groups(site_id, published_datasource_id, lens_id, group_name)");

        st.execute("CREATE UNIQUE INDEX CONCURRENTLY IF NOT EXISTS " +
                         "nlp_suggestion_groups_site_id_ds_id_lens_id_group_name_null_idx " +
                         "ON nlp_suggestion_groups(site_id, published_datasource_id, (lens_id IS NULL), group_name) " +
                         "WHERE lens_id IS NULL");
    }

    /**
     * Answers false because CONCURRENTLY index builds cannot run in a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
