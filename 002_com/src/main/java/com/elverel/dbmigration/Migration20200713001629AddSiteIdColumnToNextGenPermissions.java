/*
 * Adds site_id INTEGER to next_gen_permissions, comments the column, and builds its index
 * concurrently. The IF NOT EXISTS clauses keep a rerun from failing, and the transaction is off
 * because CONCURRENTLY requires that.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200713001629AddSiteIdColumnToNextGenPermissions extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("ALTER TABLE public.next_gen_permissions ADD COLUMN IF NOT EXISTS site_id INTEGER");

    st.execute("COMMENT ON COLUMN next_gen_permissions.site_id IS 'The ID of the site the permissions belong to.'");

    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS next_gen_permissions_site_id_index " +
        "ON public.next_gen_permissions (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
