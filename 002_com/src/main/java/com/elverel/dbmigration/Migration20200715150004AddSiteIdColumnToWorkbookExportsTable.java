/*
 * Adds an integer site_id column to workbook_exports, comments it and indexes it; IF NOT EXISTS
 * lets the migration run again without error.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'workbook_exports'.
 */
public class Migration20200715150004AddSiteIdColumnToWorkbookExportsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE workbook_exports ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN workbook_exports.site_id IS 'The ID of the site to which this entry belongs.'");
        // A plain CREATE INDEX, unlike the CONCURRENTLY form, blocks writes to workbook_exports
        // while the index is built.
        st.execute("CREATE INDEX IF NOT EXISTS workbook_exports_site_id_index ON public.workbook_exports (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
       return false;
    }
}
