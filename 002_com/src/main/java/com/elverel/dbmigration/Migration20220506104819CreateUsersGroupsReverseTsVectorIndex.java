package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20220506104819CreateUsersGroupsReverseTsVectorIndex extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Only queries using the same expression, to_tsvector('simple_unaccent', reverse(col)),
        // can use these indexes. Without IF NOT EXISTS, a rerun fails on the first index already
        // built.
        st.execute("CREATE INDEX CONCURRENTLY index_system_users_on_reversed_name_ts_vec ON public.system_users USING gin(to_tsvector('simple_unaccent', reverse(name)))");
        st.execute("CREATE INDEX CONCURRENTLY index_system_users_on_reversed_friendly_name_ts_vec ON public.system_users USING gin(to_tsvector('simple_unaccent', reverse(friendly_name)))");
        st.execute("CREATE INDEX CONCURRENTLY index_groups_on_reverse_name_ts_vec ON public.groups USING gin(to_tsvector('simple_unaccent', reverse(name)))");
        st.execute("CREATE INDEX CONCURRENTLY index_sites_on_reverse_name_ts_vec ON public.sites USING gin(to_tsvector('simple_unaccent', reverse(name)))");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
