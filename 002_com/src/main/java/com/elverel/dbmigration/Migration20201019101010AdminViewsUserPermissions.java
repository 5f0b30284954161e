/*
 * Grants the readonly role to tblserveradminviews and single_site_rls to tbladminviews, through a
 * helper function defined for the current session. migrate must create the function before calling
 * it, because both calls name it in pg_temp, which exists only for this session's connection.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201019101010AdminViewsUserPermissions  extends AbstractDatabaseMigration  {
  
  @Override
  protected void migrate(Statement st) throws SQLException {
    createFunction(st);
    assignMembershipsForAdminViewsRoles(st);    
  }
  
  /**
   * Creates a grant membership function in the temp schema.
   */
  private void createFunction(Statement st) throws SQLException {
    st.execute("create or replace function pg_temp.grant_membership_in_role_to_role(cult_role varchar(50), member_role varchar(50)) returns void "
            + "as $$ "
            + "begin"
            + "    if  exists(select 1 from pg_roles where rolname = member_role)"
            + "    and not exists" 
            + " (select  1" 
            + "    from pg_auth_members as pam" 
            + "    inner join pg_roles as cult on cult.oid = pam.roleid"
            + "    inner join pg_roles as membr on membr.oid = pam.member" 
            + "    where  membr.rolname = member_role and cult.rolname = cult_role)" 
            + " then" 
            + "       execute format('GRANT %I TO %I',   cult_role, member_role);" 
            + "    end if;" 
            + " end;" 
            + " $$ LANGUAGE plpgsql;" );
  }
  
  /**
   * Grants readonly to tblserveradminviews and single_site_rls to tbladminviews.
   */
  private void assignMembershipsForAdminViewsRoles(Statement st) throws SQLException {
    // grant readonly to tblserveradminviews
    st.execute("select pg_temp.grant_membership_in_role_to_role('readonly', 'tblserveradminviews')");
 
    // grant single_site_rls to tbladminviews
    st.execute("select pg_temp.grant_membership_in_role_to_role('single_site_rls', 'tbladminviews')");
  }
  
  @Override
  public boolean isRunningPrivileged() {
    return true;
  }
}
