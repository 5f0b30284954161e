/*
 * Replaces an index on public.authorizable_permission_sets with a four-column btree over
 * authorizable_id, authorizable_type, permission_set_id and site_id. The new index is built before
 * the old one is dropped, so a failed build throws before the drop and leaves the old index in
 * place.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20220106162340CreateIndexOnAuthPermSet extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        createNewIndex(st);
        dropExistingIndex(st);
    }

    private void createNewIndex(Statement st) throws SQLException {
        // Drops the named index only if an earlier concurrent build left it invalid; a valid one
        // is kept, and the CREATE below then skips it.
        st.execute(
        "DO $$  BEGIN IF EXISTS ( SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace WHERE  tab.relname = 'authorizable_permission_sets' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'idx_authorizable_permission_sets_authid_authtype_permset_site' AND pi.indisvalid = false ) THEN DROP INDEX IF EXISTS public.idx_authorizable_permission_sets_authid_authtype_permset_site; END IF; END $$;");

        st.execute(
        "CREATE INDEX CONCURRENTLY IF NOT EXISTS idx_authorizable_permission_sets_authid_authtype_permset_site ON public.authorizable_permission_sets USING btree (authorizable_id ASC NULLS LAST, authorizable_type ASC NULLS LAST, permission_set_id ASC NULLS LAST, site_id ASC NULLS LAST) TABLESPACE pg_default ;");
    }

    private void dropExistingIndex(Statement st) throws SQLException {
        st.execute(
        "DROP INDEX CONCURRENTLY IF EXISTS public.index_authorizable_permission_sets_authid_authtype;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
