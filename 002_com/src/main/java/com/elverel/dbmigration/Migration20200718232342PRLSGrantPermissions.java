/*
 * Grants service_role full rights on eight schemas through a helper that exists only for this
 * session. createFunctions puts the helper into pg_temp, changeOwnerOfFunctions hands it to rails,
 * and grantpermissionsonobjectsandsetdefaltstorole calls it once per schema. The three calls must
 * therefore run in that order on the same connection. Because pg_temp objects vanish when the
 * session ends, nothing is left behind to drop.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200718232342PRLSGrantPermissions extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        createFunctions(st);

        changeOwnerOfFunctions(st);

        grantpermissionsonobjectsandsetdefaltstorole(st);
    }

    private void createFunctions(Statement st) throws SQLException {

        //This function grant permissions on all objects in schema to role, and alter default permissions for future object
        st.execute("" +
                "create or replace function pg_temp.grant_permissions_on_objects_and_set_defalts_to_role(role_name varchar(50), schemaname varchar(50)) " +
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
				"      execute format('alter default privileges in schema %I grant all on tables to %I',  schemaname, role_name); " +
				"      execute format('alter default privileges in schema %I grant all on sequences to %I',  schemaname, role_name); " +
				"      execute format('alter default privileges in schema %I grant all on  functions to %I',  schemaname, role_name); " +
				"      execute format('alter default privileges in schema %I grant all on types to %I',  schemaname, role_name); " +
				"   end if; end; " +
				"$$ LANGUAGE plpgsql;");


    }

    private void changeOwnerOfFunctions(Statement st) throws SQLException {

        // The varchar(50) signature must match the function created above for ALTER FUNCTION to
        // find it.
        st.execute("ALTER FUNCTION pg_temp.grant_permissions_on_objects_and_set_defalts_to_role(varchar(50), varchar(50))" +
                "  OWNER TO rails");

    }
    /**
     * Private method for grant permission on objects in specific schema to role,
     * also, the method  set alter default privileges on objects.
     */

    private void grantpermissionsonobjectsandsetdefaltstorole(Statement st) throws SQLException {
        // PostgreSQL never looks up functions in pg_temp unless the schema is named, so every call
        // keeps the pg_temp prefix.
        st.execute("select pg_temp.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'public')");

        st.execute("select pg_temp.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'container_service')");

        st.execute("select pg_temp.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'content_model_service')");

        st.execute("select pg_temp.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'extensions')");

        st.execute("select pg_temp.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'hyper_service')");

        st.execute("select pg_temp.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'messagebus')");

        st.execute("select pg_temp.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'nlp')");

        st.execute("select pg_temp.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'recommendations')");

        st.execute("grant all on TYPE exportable_repository_object_type TO service_role");

        st.execute("grant all on TYPE exportable_tables_columns_transformation_type TO service_role");

    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }
}
