/*
 * Builds a btree index on remote_agent_site_settings.default_query_agent_id concurrently, which
 * does not block writes to the table but cannot run in a transaction, hence isRunningInTransaction
 * returns false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20170127180128AddIndexOnAgentIdOnRemoteAgentSiteSettings extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // create index
        st.execute("CREATE INDEX CONCURRENTLY remote_agent_site_settings_default_query_agent_id_idx ON public.remote_agent_site_settings USING BTREE (default_query_agent_id);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
