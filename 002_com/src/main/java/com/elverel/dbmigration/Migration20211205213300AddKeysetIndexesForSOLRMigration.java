package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211205213300AddKeysetIndexesForSOLRMigration extends AbstractDatabaseMigration
{
    @Override
    protected boolean isRunningInTransaction() {
        return  false;
    }

    /**
     * Plain CREATE INDEX blocks writes to each table while it builds, but a failed build leaves no
     * index behind. With IF NOT EXISTS, a rerun skips any index already created.
     */
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX IF NOT EXISTS index_system_users_on_domain_id_and_name ON public.system_users(domain_id, name);");
        st.execute("CREATE INDEX IF NOT EXISTS index_system_users_on_friendly_name_and_name ON public.system_users(friendly_name, name);");
        st.execute("CREATE INDEX IF NOT EXISTS index_users_on_login_at_and_id ON public.users(login_at, id);");
    }
}
