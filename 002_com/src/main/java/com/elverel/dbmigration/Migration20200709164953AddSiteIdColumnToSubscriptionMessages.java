/*
 * migrate issues no statements, so this step leaves subscription_messages unchanged even though it
 * runs outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200709164953AddSiteIdColumnToSubscriptionMessages extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
