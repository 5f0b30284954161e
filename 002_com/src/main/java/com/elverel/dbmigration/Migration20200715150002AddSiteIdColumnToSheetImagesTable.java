/*
 * Adds a nullable integer site_id column to sheet_images, gives it a column comment and indexes
 * it. Each step either uses IF NOT EXISTS or overwrites the comment, so a rerun after a partial
 * failure finishes the missing steps.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'sheet_images'.
 */
public class Migration20200715150002AddSiteIdColumnToSheetImagesTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE sheet_images ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN sheet_images.site_id IS 'The ID of the site to which this entry belongs.'");
        st.execute("CREATE INDEX IF NOT EXISTS sheet_images_site_id_index ON public.sheet_images (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
       return false;
    }
}
