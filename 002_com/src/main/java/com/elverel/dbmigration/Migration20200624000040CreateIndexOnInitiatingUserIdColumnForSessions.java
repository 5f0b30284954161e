/*
 * Adds a btree index on sessions.initiating_user_id as one plain statement, with the migration run
 * outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200624000040CreateIndexOnInitiatingUserIdColumnForSessions extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("CREATE INDEX initiating_user_id_idx ON public.sessions USING btree(initiating_user_id);");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
