package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Add site_id column to extracts table
 */
public class Migration20200824125700AddExtractsSiteId extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {

    // Nullable with no default, so existing rows get NULL. IF NOT EXISTS lets a rerun pass.
    st.execute("ALTER TABLE public.extracts ADD COLUMN IF NOT EXISTS site_id INTEGER");
    st.execute("COMMENT ON COLUMN extracts.site_id IS 'Site ID of the extract.'");

    // Create index for site_id column.
    st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_extracts_on_site_id");
    // The drop before this removes any invalid index left by a failed concurrent build, which IF
    // NOT EXISTS would keep.
    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_extracts_on_site_id ON public.extracts (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction() {
    // Creating the index concurrently requires disabling transaction wrapping.
    return false;
  }
}
