/*
 * Creates an expression index on public.system_users keyed by lower(email) and then domain_id. A
 * DO block first drops the index if the catalog shows it present but invalid. CREATE INDEX
 * CONCURRENTLY IF NOT EXISTS then builds it, so a rerun replaces a half-built index rather than
 * skipping it.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201228161328AddIndexOnSystemUsersTable extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        createIndex(st);
    }

    private void createIndex(Statement st) throws SQLException {
        // The check is scoped to system_users in public. A valid index of this name survives for
        // IF NOT EXISTS to skip.
        st.execute(
            """
                DO $$\s
                \s
                BEGIN\s
                           IF EXISTS (
                                       SELECT 1
                                       FROM pg_class pc
                                       INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid
                                       INNER JOIN pg_class tab ON tab.oid = pi.indrelid
                                          AND pc.relnamespace = tab.relnamespace
                                        WHERE  tab.relname = 'system_users'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_system_users_on_lower_email_and_domain_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_system_users_on_lower_email_and_domain_id;
                      END IF;
                    END $$;""");

        // The leading key is the expression lower(email), so lookups must compare lower(email) to
        // use it. A plain email comparison cannot. The extra parentheses are required syntax for
        // an expression key.
        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_system_users_on_lower_email_and_domain_id ON public.system_users
                USING btree ((lower(email)),domain_id ) TABLESPACE pg_default ;""");
    }

    /**
     * False since concurrent index builds cannot run inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
