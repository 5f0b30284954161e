package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20220506104819CreateUsersGroupsReverseTsVectorIndex extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Only queries using the same expression, to_tsvector('simple_unaccent', reverse(col)),
        // can use these indexes. Each index is dropped first if present, so a rerun rebuilds any
        // index already built or left invalid by an earlier run.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_system_users_on_reversed_name_ts_vec");
        st.execute("CREATE INDEX CONCURRENTLY index_system_users_on_reversed_name_ts_vec ON public.system_users USING gin(to_tsvector('simple_unaccent', reverse(name)))");
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_system_users_on_reversed_friendly_name_ts_vec");
        st.execute("CREATE INDEX CONCURRENTLY index_system_users_on_reversed_friendly_name_ts_vec ON public.system_users USING gin(to_tsvector('simple_unaccent', reverse(friendly_name)))");
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_groups_on_reverse_name_ts_vec");
        st.execute("CREATE INDEX CONCURRENTLY index_groups_on_reverse_name_ts_vec ON public.groups USING gin(to_tsvector('simple_unaccent', reverse(name)))");
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_sites_on_reverse_name_ts_vec");
        st.execute("CREATE INDEX CONCURRENTLY index_sites_on_reverse_name_ts_vec ON public.sites USING gin(to_tsvector('simple_unaccent', reverse(name)))");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
