/*
 * Creates no_inherit_role with NOINHERIT if pg_roles has no such role. It then grants the role
 * CONNECT on the workgroup database and USAGE on the public schema, and isRunningPrivileged
 * returns true.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200611221244SiteIsolationIntermediateRole extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {

    final String intermediarySiteRole = "no_inherit_role";

    createAndGrantPrivilegesToRole(st, intermediarySiteRole, "NOINHERIT");
  }

  // Creates the role if it does not exist yet and grants it connect and schema usage.
  private void createAndGrantPrivilegesToRole(final Statement st, final String role, final String extraAttributes) throws SQLException
  {
    // The role name is formatted in twice, once for the lookup and once for CREATE ROLE, and the
    // attribute string is placed after WITH.
    st.execute(String.format("DO $$ BEGIN " +
        "IF NOT EXISTS (       SELECT FROM pg_catalog.pg_roles " +
        "       WHERE  rolname = '%s') THEN " +
        "      CREATE ROLE %s WITH %s NOCREATEDB NOCREATEROLE NOREPLICATION; " +
        "  END IF; END $$;",
      role, role, extraAttributes));

    st.execute(String.format("GRANT CONNECT ON DATABASE workgroup to %s", role));

    st.execute(String.format("GRANT USAGE ON SCHEMA public to %s", role));
  }

  public boolean isRunningPrivileged()
  {
    return true;
  }
}
