/*
 * Adds a nullable site_id INTEGER to permissions_templates, records its meaning in a column
 * comment, and indexes it concurrently. The IF NOT EXISTS clauses let a rerun pass, and the
 * transaction is off for CONCURRENTLY.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200713001600AddSiteIdColumnToPermissionTemplates extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("ALTER TABLE public.permissions_templates ADD COLUMN IF NOT EXISTS site_id INTEGER");

    st.execute("COMMENT ON COLUMN permissions_templates.site_id IS 'The ID of the site the permission templates belong to.'");

    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS permissions_templates_site_id_index " +
        "ON public.permissions_templates (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
