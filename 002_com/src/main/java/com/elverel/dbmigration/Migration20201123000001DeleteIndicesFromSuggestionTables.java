/*
 * Removes two unique constraints and one index from the suggestion tables. Each statement uses IF
 * EXISTS, so a repeat run or a missing object raises no error.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201123000001DeleteIndicesFromSuggestionTables extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException
    {
        // An index that backs a constraint cannot be dropped with DROP INDEX, so ALTER TABLE is
        // used here, and it removes the backing index with the constraint.
        st.execute("ALTER TABLE nlp_suggested_questions " +
                         "DROP CONSTRAINT IF EXISTS " +
                         "nlp_suggested_questions_site_id_published_datasource_id_par_key");

        // This index is dropped with CONCURRENTLY because no constraint owns it.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS " +
                         "nlp_suggestion_groups_site_id_datasource_id_group_name_idx");

        st.execute("ALTER TABLE nlp_suggestion_groups " +
                         "DROP CONSTRAINT IF EXISTS " +
                         "nlp_suggestion_groups_site_id_published_datasource_id_sort__key");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
