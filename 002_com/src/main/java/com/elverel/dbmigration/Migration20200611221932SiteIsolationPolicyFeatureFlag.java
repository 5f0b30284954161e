/*
 * migrate issues no statements, so running this migration leaves the database unchanged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200611221932SiteIsolationPolicyFeatureFlag extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
  }
}
