package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20151112221211CreateMissingIndices extends AbstractWithConfigDatabaseMigration {
    /**
     * The concurrent drops and creates below cannot run inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() { return false; }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // Each index is dropped if present before it is rebuilt. This lets the migration rerun
        // after a partial failure and replaces an invalid index left by an interrupted concurrent
        // build. The extract_sessions index is an expression index: queries use it only if they
        // filter on the same substring(session_guid::text, '-.*') expression.
        // One statement at a time: PostgreSQL refuses a concurrent index build sent with other statements.
        for (String sql : "      DROP INDEX CONCURRENTLY IF EXISTS index_background_jobs_on_site_id;      DROP INDEX CONCURRENTLY IF EXISTS index_background_jobs_on_completed_at;      DROP INDEX CONCURRENTLY IF EXISTS index_data_connections_on_owner_id_and_type;      DROP INDEX CONCURRENTLY IF EXISTS index_datasource_refresh_properties_on_agent_and_refresh_mode;      DROP INDEX CONCURRENTLY IF EXISTS index_extract_sessions_on_session_guid_substr;      DROP INDEX CONCURRENTLY IF EXISTS index_shared_views_on_base_view_id;      DROP INDEX CONCURRENTLY IF EXISTS index_next_gen_permissions_on_auth_type_and_grant_type_and_cap;      DROP INDEX CONCURRENTLY IF EXISTS index_permissions_templates_on_template_type_and_grantee_type;      DROP INDEX CONCURRENTLY IF EXISTS index_projects_on_controlled_permissions_enabled;      CREATE INDEX CONCURRENTLY index_background_jobs_on_site_id ON background_jobs USING btree (site_id);      CREATE INDEX CONCURRENTLY index_background_jobs_on_completed_at ON background_jobs USING btree (completed_at);      CREATE INDEX CONCURRENTLY index_data_connections_on_owner_id_and_type ON data_connections USING btree (owner_id, owner_type);      CREATE INDEX CONCURRENTLY index_datasource_refresh_properties_on_agent_and_refresh_mode ON datasource_refresh_properties USING btree (remote_agent_id, refresh_mode);      CREATE INDEX CONCURRENTLY index_extract_sessions_on_session_guid_substr ON extract_sessions USING btree (substring((session_guid)::text, '-.*'::text));      CREATE INDEX CONCURRENTLY index_shared_views_on_base_view_id ON shared_views USING btree (base_view_id);      CREATE INDEX CONCURRENTLY index_next_gen_permissions_on_auth_type_and_grant_type_and_cap ON next_gen_permissions USING btree (authorizable_type, grantee_type, capability_id );      CREATE INDEX CONCURRENTLY index_permissions_templates_on_template_type_and_grantee_type ON permissions_templates USING btree (template_type, grantee_type);      CREATE INDEX CONCURRENTLY index_projects_on_controlled_permissions_enabled ON projects USING btree (controlled_permissions_enabled);".split(";"))
            st.execute(sql);
    }
}
