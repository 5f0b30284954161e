/*
 * Creates a session-temporary PL/pgSQL helper and calls it once to give service_role full rights
 * on the broadcast schema and everything in it. It also grants service_role default rights on
 * objects that rails or tblwgadmin create there later. createFunctions must run before the grant
 * call on the same connection, because a pg_temp function exists only in the session that created
 * it.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211123154854PRLSGrantNewPermissionsBroadcast extends AbstractDatabaseMigration {

    @Override
    public boolean isRunningPrivileged() {
        // Overrides the base class to return true, since granting on every table, sequence and
        // function in the schema needs rights over those objects.
        return true;
    }

    @Override
    protected void migrate(Statement st) throws SQLException {
        createFunctions(st);
        grantpermissionsonobjectsandsetdefaltstorole(st);
    }

    private void createFunctions(Statement st) throws SQLException {
        st.execute("create or replace function pg_temp.grant_permissions_set_defalts_to_role(role_name varchar(50), schemaname varchar(50)) " +
                "returns void as $$ begin " +
                "   if  exists(select 1 from pg_roles where rolname = role_name) " +
                "   and exists " +
                "   (select 1 from  pg_catalog.pg_namespace where nspname = schemaname) then " +
                "      execute format('grant all on all tables in schema  %I to %I',  schemaname, role_name); " +
                "      execute format('GRANT ALL PRIVILEGES ON SCHEMA %I to %I',  schemaname, role_name); " +
                "      execute format('GRANT ALL ON ALL SEQUENCES IN SCHEMA %I to %I',  schemaname, role_name); " +
                "      execute format('grant all on all functions in schema %I to %I',  schemaname, role_name); " +
                "      if pg_has_role('rails', 'MEMBER') then " +
                "          execute format('alter default privileges FOR ROLE rails in schema %I grant all on tables to %I',  schemaname, role_name); " +
                "          execute format('alter default privileges FOR ROLE rails in schema %I grant all on sequences to %I',  schemaname, role_name); " +
                "          execute format('alter default privileges FOR ROLE rails in schema %I grant all on  functions to %I',  schemaname, role_name); " +
                "          execute format('alter default privileges FOR ROLE rails in schema %I grant all on types to %I',  schemaname, role_name); " +
                "      end if; " +
                "      if pg_has_role('tblwgadmin', 'MEMBER') then " +
                "          execute format('alter default privileges FOR ROLE tblwgadmin in schema %I grant all on tables to %I',  schemaname, role_name); " +
                "          execute format('alter default privileges FOR ROLE tblwgadmin in schema %I grant all on sequences to %I',  schemaname, role_name); " +
                "          execute format('alter default privileges FOR ROLE tblwgadmin in schema %I grant all on  functions to %I',  schemaname, role_name); " +
                "          execute format('alter default privileges FOR ROLE tblwgadmin in schema %I grant all on types to %I',  schemaname, role_name); " +
                "      end if; " +
                "   end if; " +
                "end; $$ LANGUAGE plpgsql;");
    }

    private void grantpermissionsonobjectsandsetdefaltstorole(Statement st) throws SQLException {
        // Example: when service_role and schema broadcast both exist, the four grants run, then
        // the default-privilege grants run for each of rails and tblwgadmin that the current user
        // belongs to.
        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'broadcast')");
    }
}
