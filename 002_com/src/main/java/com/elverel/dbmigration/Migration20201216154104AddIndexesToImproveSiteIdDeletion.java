/*
 * Adds btree indexes on sheet_images.generated_as_user_id and then on subscriptions.creator_id.
 * Each helper runs a DO block that removes the named index only when pg_index marks it invalid on
 * the matching public table. It then issues CREATE INDEX CONCURRENTLY IF NOT EXISTS. An
 * interrupted earlier run is thus repaired by a rebuild, while a completed one is left untouched.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201216154104AddIndexesToImproveSiteIdDeletion extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // The two builds are independent and run strictly one after the other. A failure in the
        // first leaves the second unbuilt until the next run.
        createFirstIndex(st);
        createSecondIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException {
        // A DO block lets the existence check and the plain DROP INDEX run as one server-side
        // statement. No result needs to be read back in Java.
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
                                        WHERE  tab.relname = 'sheet_images'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_sheet_images_generated_as_user_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_sheet_images_generated_as_user_id;
                      END IF;
                    END $$;""");

        // When the index already exists and is valid, IF NOT EXISTS makes this a no-op with only a
        // notice.
        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_sheet_images_generated_as_user_id ON public.sheet_images
                USING btree (generated_as_user_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * Same pattern for subscriptions: drop a leftover invalid index, then build concurrently.
     */
    private void createSecondIndex(Statement st) throws SQLException {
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
                                        WHERE  tab.relname = 'subscriptions'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_subscriptions_creator_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_subscriptions_creator_id;
                      END IF;
                    END $$;""");

        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_subscriptions_creator_id ON public.subscriptions
                USING btree (creator_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * False because a concurrent index build is refused by PostgreSQL inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
