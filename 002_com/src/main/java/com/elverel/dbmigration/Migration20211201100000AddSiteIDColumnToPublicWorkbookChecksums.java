/*
 * Adds a nullable integer site_id column to public.workbook_checksums, comments it and indexes it
 * concurrently; IF NOT EXISTS lets a rerun pass over the steps already done.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211201100000AddSiteIDColumnToPublicWorkbookChecksums extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Add site_id column to public.workbook_checksums table.
        st.execute("ALTER TABLE public.workbook_checksums ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN " + "workbook_checksums." + "site_id" + " IS 'Site ID of the " + "workbook_checksums" + ".'");
        // Building concurrently keeps the table writable during the build, but it requires that no
        // transaction surrounds the statement.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS workbook_checksums_site_id_index ON public.workbook_checksums (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
