/*
 * Grants membership in cross_site_rls to five roles by name, skipping any role that does not exist
 * or already holds it. createFunction first defines a PL/pgSQL helper in pg_temp that checks
 * pg_roles and pg_auth_members before issuing GRANT. The grant calls then run that helper, so they
 * need the same session that created it.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Create the pg_temp.grant_membership_in_role_to_role function, and make
 * read-only roles members of cross_site_rls.
 */
public class Migration20200924102303PRLSManageOtherReadOnlyRoles extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // The helper lives in this session's temporary schema, so it must be created before the
        // grant calls and disappears when the connection closes.
        createFunction(st);

        makeReadOnlyRolesMembersOfCrossSiterls(st);
    }

    private void createFunction(Statement st) throws SQLException {
        // Create a temporary function that grants membership in a role only when
        // the member role exists and is not already a member.
        st.execute("create or replace function pg_temp.grant_membership_in_role_to_role"
                + "(cult_role varchar(50), member_role varchar(50)) returns void as $$ "
                + "begin "
                + "   if  exists(select 1 from pg_roles where rolname = member_role) "
                + "   and not exists (select  1 "
                + "   from pg_auth_members as pam "
                + "   inner join pg_roles as cult on cult.oid = pam.roleid "
                + "   inner join pg_roles as membr on membr.oid = pam.member "
                + "   where  membr.rolname = member_role and cult.rolname = cult_role) then "
                + "      execute format('GRANT %I TO %I',   cult_role, member_role); "
                + "   end if; "
                + "end; $$ LANGUAGE plpgsql;");

    }

    private void makeReadOnlyRolesMembersOfCrossSiterls(Statement st) throws SQLException {
        // Each call does nothing when the role is missing or already a member, so rerunning the
        // migration, or running it where some roles are absent, does not fail.
        st.execute("select pg_temp.grant_membership_in_role_to_role('cross_site_rls', 'readonly')");
        st.execute("select pg_temp.grant_membership_in_role_to_role('cross_site_rls', 'svc_analytics')");
        st.execute("select pg_temp.grant_membership_in_role_to_role('cross_site_rls', 'ts_reporter')");
        st.execute("select pg_temp.grant_membership_in_role_to_role('cross_site_rls', 'zabbix')");
        st.execute("select pg_temp.grant_membership_in_role_to_role('cross_site_rls', 'tableau')");
    }


    /**
     * Returns true; in PostgreSQL, granting membership in a role requires superuser rights or the
     * admin option on that role.
     */
    @Override
    public boolean isRunningPrivileged() {
        return true;
    }

}
