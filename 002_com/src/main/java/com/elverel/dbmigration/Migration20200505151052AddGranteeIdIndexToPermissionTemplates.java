/*
 * Adds an index on permissions_templates.grantee_id using CONCURRENTLY, which needs the
 * transaction turned off below. IF NOT EXISTS lets a rerun pass without error.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200505151052AddGranteeIdIndexToPermissionTemplates extends AbstractDatabaseMigration
{
  @Override
  protected void migrate( final Statement st ) throws SQLException
  {
    st.execute( "CREATE INDEX CONCURRENTLY IF NOT EXISTS " +
                "ix_permission_templates_on_grantee_id " +
                "ON permissions_templates (grantee_id)" );
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
