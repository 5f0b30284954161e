/*
 * Adds two btree indexes, on lens_fields.published_datasource_id and
 * permissions_templates.capability_id, both built with CREATE INDEX CONCURRENTLY so that writes to
 * the tables are not blocked while they build. Before each build, a DO block looks in pg_class and
 * pg_index for an index of that name on that table in the public schema that is marked not valid,
 * and drops it. The drop must come first, or IF NOT EXISTS would see the leftover name and skip
 * the build. A rerun after success does nothing, because the block finds no invalid index and IF
 * NOT EXISTS skips.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210108145653MissingIndexesOnFKs extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        createFirstIndex(st);
        createSecondIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException {
        // If there is an INVALID index from failed CONCURRENTLY run it needs to be deleted to create a new valid index
        st.execute("DO $$ "
                + " BEGIN IF EXISTS ("
                + " SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON "
                + " pi.indexrelid = pc.oid INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace WHERE "
                + " tab.relname = 'lens_fields' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_lens_fields_published_datasource_id' AND pi.indisvalid = false ) THEN"
                + " DROP INDEX IF EXISTS public.index_lens_fields_published_datasource_id; END IF; END $$;");
        // IF NOT EXISTS matches by name only, so an existing valid index of this name is kept
        // whatever its definition.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_lens_fields_published_datasource_id ON public.lens_fields USING btree (published_datasource_id ASC ) TABLESPACE pg_default ;");
    }

    private void createSecondIndex(Statement st) throws SQLException {
        // If there is an INVALID index from failed CONCURRENTLY run it needs to be deleted to create a new valid index
        st.execute("DO $$ "
                + " BEGIN IF EXISTS ("
                + " SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON "
                + " pi.indexrelid = pc.oid INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace WHERE "
                + " tab.relname = 'permissions_templates' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_permissions_templates_capability_id' AND pi.indisvalid = false ) THEN"
                + " DROP INDEX IF EXISTS public.index_permissions_templates_capability_id; END IF; END $$;");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_permissions_templates_capability_id ON public.permissions_templates USING btree (capability_id ASC ) TABLESPACE pg_default ;");
    }

    /**
     * Returns false. PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
