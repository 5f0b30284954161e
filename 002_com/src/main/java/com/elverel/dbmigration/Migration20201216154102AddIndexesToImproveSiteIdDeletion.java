/*
 * Creates three btree indexes one after another: on projects_contents.project_id,
 * projects.controlling_permissions_project_id and projects.parent_project_id. Each helper runs a
 * DO block that drops the named index when the catalog shows it on that public table but marked
 * invalid. It then builds the index with CREATE INDEX CONCURRENTLY IF NOT EXISTS. The drop step is
 * what makes a retry useful, because a failed concurrent build still leaves an invalid index whose
 * name IF NOT EXISTS would treat as done.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201216154102AddIndexesToImproveSiteIdDeletion extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // The builds run in sequence, so if one throws, the later ones are not attempted. A rerun
        // repeats the earlier ones as no-ops, since their valid indexes already exist.
        createFirstIndex(st);
        createSecondIndex(st);
        createThirdIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException {
        // The join ties the index (pc) to its table (tab) through pg_index and requires both to be
        // in public, so an index with the same name in another schema is ignored.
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
                                        WHERE  tab.relname = 'projects_contents'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_projects_contents_project_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_projects_contents_project_id;
                      END IF;
                    END $$;""");

        // Builds without blocking writes to projects_contents. IF NOT EXISTS skips the build when
        // a valid index survived the step above.
        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_projects_contents_project_id ON public.projects_contents
                USING btree (project_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * Same drop-if-invalid step, for the first of the two indexes on projects.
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
                                        WHERE  tab.relname = 'projects'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_projects_controlling_permissions_project_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_projects_controlling_permissions_project_id;
                      END IF;
                    END $$;""");

        // The column is controlling_permissions_project_id. The index name drops the leading word,
        // so name and column differ.
        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_projects_controlling_permissions_project_id ON public.projects
                USING btree (controlling_permissions_project_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * Second index on projects, built only after the first finishes, so this migration never runs
     * two concurrent builds on projects at once.
     */
    private void createThirdIndex(Statement st) throws SQLException {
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
                                        WHERE  tab.relname = 'projects'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_projects_parent_project_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_projects_parent_project_id;
                      END IF;
                    END $$;""");

        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_projects_parent_project_id ON public.projects
                USING btree (parent_project_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * False because PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
