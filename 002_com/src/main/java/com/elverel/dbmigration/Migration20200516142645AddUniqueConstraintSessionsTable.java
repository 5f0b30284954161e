/*
 * Makes session_id unique in sessions. It drops both index names if present, deletes duplicates,
 * and then builds the unique index concurrently outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200516142645AddUniqueConstraintSessionsTable extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    st.execute("DROP INDEX IF EXISTS index_sessions_on_session_id");

    st.execute("DROP INDEX IF EXISTS unique_index_session_id_on_session");

    // Removes every row whose session_id occurs more than once, keeping none of them, so the index
    // build does not hit those duplicates.
    st.execute("DELETE FROM public.sessions\n" +
      "  WHERE session_id IN (\n" +
      "  SELECT session_id FROM public.sessions\n" +
      "  GROUP BY session_id HAVING COUNT(*) > 1)");

    st.execute("CREATE UNIQUE INDEX CONCURRENTLY unique_index_session_id_on_session\n" +
      "  ON public.sessions(session_id)");
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}
