/*
 * Reworks database roles in one global, privileged migration. It removes a legacy role, revokes
 * memberships, creates two roles and wires up memberships. It then grants service_role rights
 * across several schemas and finally drops the server-side helper functions it used. The steps in
 * migrate must keep this order: the new roles must exist before the membership grants name them,
 * and the public helper functions must exist until the last step drops them. Nearly every step is
 * a single select on one of those helpers or a plain GRANT.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200718232341PRLSExecuteNewRolesAndGrantPermissions extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // The IF EXISTS check inside the block makes this a no-op where no_inherit_role is absent.
        dropnoinheritrole(st);

        //======== "Revoke wrong role memberships"

        revokeWrongMembershipFromRole(st);

        //======== "Create roles"

        createNewRoles(st);
        //======== "Grant membership in role to role"

        grantmembershipinroletorole(st);

        //======== "Grant permissions and set default permissions for role"

        grantpermissionsonobjectsandsetdefaltstorole(st);

        //======== "Drop functions created for this deployment"

        dropTheFunctionsCreatedForDeployment(st);
    }

    /**
     * The pairs service_role/lo_owner and single_site_role/service_role reappear in
     * grantmembershipinroletorole with their arguments swapped, so these revokes clear one
     * direction before the other is granted.
     */
    private void revokeWrongMembershipFromRole(Statement st) throws SQLException {

        st.execute("select  public.revoke_membership_in_role_from_role('service_role', 'lo_owner')");

        st.execute("select  public.revoke_membership_in_role_from_role('single_site_role', 'service_role')");
        st.execute("select  public.revoke_membership_in_role_from_role('service_role', 'rails')");
        st.execute("select  public.revoke_membership_in_role_from_role('lo_owner', 'rails')");

    }

    /**
     * Drops role no_inherit_role if it exists, reassigning what it owns to rails.
     */
    private void dropnoinheritrole(Statement st) throws SQLException {
        // String.format gets no arguments here and only turns each %% into %, so PL/pgSQL receives
        // format('grant no_inherit_role to %I', _current_user), which quotes the current user's
        // name as an identifier. Membership is granted first because PostgreSQL requires the
        // caller to hold the role's privileges to reassign or drop what it owns. REASSIGN moves
        // owned objects to rails, DROP OWNED removes the remaining privileges, and only then can
        // the role be dropped.
        st.execute(String.format("DO $$ declare _current_user varchar(50); BEGIN IF EXISTS (" +
                "       SELECT FROM pg_catalog.pg_roles " +
                "       WHERE  rolname = 'no_inherit_role') THEN" +
                "       SELECT current_user into _current_user;" +
                "       execute format('grant no_inherit_role to %%I', _current_user);" +
                "       REASSIGN OWNED BY no_inherit_role TO rails;" +
                "       DROP OWNED BY no_inherit_role;" +
                "      drop role no_inherit_role;" +
                "   END IF; END $$;"));

    }

    /**
     * private method for create roles,
     */
    private void createNewRoles(Statement st) throws SQLException {
        //New role for Single site row level security
        st.execute("select public.create_role('single_site_rls')");
        //New role for Cross site row level security
        st.execute("select public.create_role('cross_site_rls')");



    }

    /**
     * private method for grant membership in role to another role.
     */
    private void grantmembershipinroletorole(Statement st) throws SQLException {

        // These calls name single_site_rls and cross_site_rls, so they depend on createNewRoles
        // having run. The single-site and cross-site groups each follow the same three-call
        // pattern.
        st.execute("select  public.grant_membership_in_role_to_role('service_role', 'single_site_role')");
        st.execute("select  public.grant_membership_in_role_to_role('single_site_rls', 'single_site_role')");
        st.execute("select  public.grant_membership_in_role_to_role('single_site_role', 'rails')");

        st.execute("select  public.grant_membership_in_role_to_role('service_role', 'cross_site_role')");
        st.execute("select  public.grant_membership_in_role_to_role('cross_site_rls', 'cross_site_role')");
        st.execute("select  public.grant_membership_in_role_to_role('cross_site_role', 'rails')");

        st.execute("select  public.grant_membership_in_role_to_role('lo_owner', 'service_role')");
        st.execute("select  public.grant_membership_in_role_to_role('rails', 'tblwgadmin')");


    }

    /**
     * Private method for grant permission on objects in specific schema to role,
     * also, the method  set alter default privileges on objects.
     */

    private void grantpermissionsonobjectsandsetdefaltstorole(Statement st) throws SQLException {
        // One call per schema, passing service_role and the schema name. The same eight schemas
        // are covered by the two pg_temp-based migrations that follow.
        st.execute("select public.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'public')");

        st.execute("select public.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'container_service')");

        st.execute("select public.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'content_model_service')");

        st.execute("select public.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'extensions')");

        st.execute("select public.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'hyper_service')");

        st.execute("select public.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'messagebus')");

        st.execute("select public.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'nlp')");

        st.execute("select public.grant_permissions_on_objects_and_set_defalts_to_role('service_role', 'recommendations')");

        // Types are granted one at a time by name, and the unqualified names resolve through the
        // session's search_path.
        st.execute("grant all on TYPE exportable_repository_object_type TO service_role");

        st.execute("grant all on TYPE exportable_tables_columns_transformation_type TO service_role");

    }

    /**
     * Methods that drop function after used in this deployment
     */
    private void dropTheFunctionsCreatedForDeployment(Statement st) throws SQLException {

        // PostgreSQL ignores length modifiers in function signatures, so varchar(50) here
        // identifies the varchar overload. IF EXISTS keeps an already-dropped helper from failing
        // this step.
        st.execute("DROP FUNCTION IF EXISTS public.grant_membership_in_role_to_role(varchar(50), varchar(50))");

        st.execute("DROP FUNCTION IF EXISTS public.revoke_membership_in_role_from_role(varchar(50), varchar(50))");

        st.execute("DROP FUNCTION IF EXISTS public.create_role(varchar(50))");

        st.execute("DROP FUNCTION IF EXISTS public.grant_permissions_on_objects_and_set_defalts_to_role(varchar(50), varchar(50))");


    }

    @Override
    public boolean isGlobalMigration() {
        return true;
    }

    @Override
    public boolean isRunningPrivileged() {
        return true;
    }

}
