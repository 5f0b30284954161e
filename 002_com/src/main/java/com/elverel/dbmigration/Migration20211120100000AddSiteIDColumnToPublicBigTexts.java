/*
 * Adds a nullable integer site_id column to public.big_texts, comments it and indexes it without
 * blocking writes.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211120100000AddSiteIDColumnToPublicBigTexts extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Add site_id column to public.big_texts table.
        st.execute("ALTER TABLE public.big_texts ADD COLUMN IF NOT EXISTS site_id INTEGER");
        // The table name is not schema-qualified, so it resolves through the search path; COMMENT
        // ON overwrites any earlier comment, so a rerun is harmless.
        st.execute("COMMENT ON COLUMN " + "big_texts." + "site_id" + " IS 'Site ID of the " + "big_texts" + ".'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS big_texts_site_id_index ON public.big_texts (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
