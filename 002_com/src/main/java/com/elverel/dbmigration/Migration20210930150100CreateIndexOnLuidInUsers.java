/*
 * Adds a btree index on public.users(luid) without blocking writes. A catalog query first looks
 * for an index of that name on users that is flagged invalid, as a failed concurrent build leaves
 * one behind. Only then is that index dropped concurrently, before the concurrent create.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class  Migration20210930150100CreateIndexOnLuidInUsers extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Drop the index if a previous concurrent build left it invalid
        boolean invalid;
        try (ResultSet rs = st.executeQuery("SELECT 1" +
                " FROM pg_class pc" +
                " INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid" +
                " INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace" +
                " WHERE " +
                " tab.relname = 'users'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'index_users_on_luid'" +
                " AND pi.indisvalid = false")) {
            // True only for an invalid index. A valid one is left in place, and the IF NOT EXISTS
            // below skips it.
            invalid = rs.next();
        }
        if (invalid) {
            st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_users_on_luid;");
        }

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS  index_users_on_luid" +
            " ON  public.users " +
            " USING btree (luid  ASC ) TABLESPACE pg_default;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // An index cannot be altered within a transaction block
        return false;
    }
}
