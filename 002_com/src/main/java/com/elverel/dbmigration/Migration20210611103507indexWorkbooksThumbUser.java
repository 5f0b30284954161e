/*
 * Creates a btree index on workbooks.thumb_user. A PL/pgSQL DO block first looks in pg_index for
 * an index of that name on public.workbooks that is marked invalid and drops it. Without that
 * drop, CREATE INDEX CONCURRENTLY IF NOT EXISTS would see the name and keep the unusable index
 * left by an interrupted build.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210611103507indexWorkbooksThumbUser extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    createFirstIndex(st);
  }

  private void createFirstIndex(Statement st) throws SQLException {
    // Drop the index if it exists but is marked invalid, so that it gets recreated below.
    st.execute(
        "DO $$ " +
            " BEGIN" +
            " IF EXISTS ( SELECT 1 FROM pg_class pc" +
            " INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid" +
            " INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace" +
            " WHERE " +
            " tab.relname = 'workbooks' AND tab.relnamespace = 'public'::regnamespace" +
            " AND pc.relname = 'index_workbooks_thumb_user'" +
            " AND pi.indisvalid = false) THEN" +
            " DROP INDEX IF EXISTS public.index_workbooks_thumb_user;" +
            " END IF; " +
            "END $$;");

    st.execute(
        "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_workbooks_thumb_user ON public.workbooks USING btree (" +
            "thumb_user ASC " +
            ") TABLESPACE pg_default ;");
  }

  @Override
  protected boolean isRunningInTransaction() {
    // CREATE INDEX CONCURRENTLY cannot run inside a transaction block.
    return false;
  }
}
