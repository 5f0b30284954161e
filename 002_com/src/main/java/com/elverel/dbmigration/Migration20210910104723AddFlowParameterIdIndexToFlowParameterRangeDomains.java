package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds a btree index on flow_parameter_id without blocking writes to the table while it builds.
 */
public class Migration20210910104723AddFlowParameterIdIndexToFlowParameterRangeDomains extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        // This index is create concurrently to prevent from locking the table during index creation.
        st.execute("CREATE INDEX CONCURRENTLY index_flow_parameter_range_domains_on_flow_parameter_id " +
                "ON public.flow_parameter_range_domains " +
                "USING btree (flow_parameter_id) TABLESPACE pg_default;");
    }

    /**
     * Must stay false, because PostgreSQL rejects CREATE INDEX CONCURRENTLY inside a transaction
     * block.
     */
    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }
}
