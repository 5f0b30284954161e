/*
 * Creates the lo_owner role with INHERIT when pg_roles has no role by that name. Unlike the other
 * role migrations, it grants nothing further. isRunningPrivileged returns true.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200707102000SiteIsolationLoOwnerRole extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    final String serviceRole = "lo_owner";

    createAndGrantPrivilegesToRole(st, serviceRole,
        "INHERIT");
  }

  // Creates the role if it does not exist yet.
  private void createAndGrantPrivilegesToRole(final Statement st, final String role, final String extraAttributes) throws SQLException
  {
    // The IF NOT EXISTS check inside the DO block turns a rerun into a no-op.
    st.execute(String.format("DO $$ BEGIN " +
            "IF NOT EXISTS (       SELECT FROM pg_catalog.pg_roles " +
            "       WHERE  rolname = '%s') THEN " +
            "      CREATE ROLE %s WITH %s NOCREATEDB NOCREATEROLE NOREPLICATION; " +
            "  END IF; END $$;",
        role, role, extraAttributes));
  }

  public boolean isRunningPrivileged()
  {
    return true;
  }
}
