/*
 * Grants service_role full rights on eight schemas and sets default privileges for objects that
 * rails or tblwgadmin later create there. createFunctions defines a session-local helper in
 * pg_temp, and grantpermissionsonobjectsandsetdefaltstorole calls it once per schema, so both must
 * run on the same connection and in that order. Unlike the helper in the preceding
 * grant-permissions migration, this one names the creating role with FOR ROLE and does not grant
 * on the two exportable types.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200718232343PRLSNewGrantPermissions extends AbstractDatabaseMigration {


    @Override
    protected void migrate(Statement st) throws SQLException {
        createFunctions(st);
        grantpermissionsonobjectsandsetdefaltstorole(st);
    }

    private void createFunctions(Statement st) throws SQLException {

        //This function grant permissions on all objects in schema to role, and alter default permissions for future object
        //created by rails or tblwgadmin, when the current user is a member of that role.
        st.execute("create or replace function pg_temp.grant_permissions_set_defalts_to_role(role_name varchar(50), schemaname varchar(50)) " +
                "returns void" +
                " as $$ " +
                "begin " +
                "   if  exists(select 1 from pg_roles where rolname = role_name) " +
                "   and exists " +
                "   (select 1 from  pg_catalog.pg_namespace where nspname = schemaname) " +
                "then " +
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
                "   end if; end; " +
                "$$ LANGUAGE plpgsql;");

    }


    /**
     * Private method for grant permission on objects in specific schema to role,
     * also, the method  set alter default privileges on objects created by rails and tblwgadmin.
     */

    private void grantpermissionsonobjectsandsetdefaltstorole(Statement st) throws SQLException {
        // The pg_temp prefix is required because PostgreSQL does not find pg_temp functions
        // implicitly. A schema missing from a database is skipped by the helper's existence check.
        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'public')");

        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'container_service')");

        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'content_model_service')");

        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'extensions')");

        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'hyper_service')");

        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'messagebus')");

        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'nlp')");

        st.execute("select pg_temp.grant_permissions_set_defalts_to_role('service_role', 'recommendations')");

    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
