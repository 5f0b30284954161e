/*
 * Pre-restore step that grants one role to another by building a GRANT statement and running it
 * through the utility object. It only does this when both role names already exist in the
 * database.
 */
package com.elverel.pgsql.actions.prerestore;

import com.elverel.pgsql.PgsqlUtils;
import com.elverel.pgsql.actions.IPostgresRestoreAction;

import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrantRoleRestoreAction implements IPostgresRestoreAction
{
  private static final Logger LOGGER = LoggerFactory.getLogger( GrantRoleRestoreAction.class );
  private final PgsqlUtils m_pgsqlUtils;
  private final String m_roleToGrant;
  private final String m_targetRole;

  public GrantRoleRestoreAction( String roleToGrant, String targetRole, PgsqlUtils utils )
  {
    this.m_roleToGrant = roleToGrant;
    this.m_targetRole = targetRole;
    this.m_pgsqlUtils = utils;
  }

  @Override
  public void performAction( Properties state, Path passwordFile )
  {
    // Both lookups must succeed; if either role is missing, the grant is skipped without any log
    // line.
    if ( m_pgsqlUtils.doesRolenameExist( m_roleToGrant, passwordFile ) && m_pgsqlUtils.doesRolenameExist( m_targetRole, passwordFile ) )
    {
      LOGGER.info( "Assigning role {} to role {}", m_roleToGrant, m_targetRole );
      // Double any embedded quotes so the role names stay quoted identifiers
      String sql = String.format( "GRANT \"%s\" TO \"%s\"", m_roleToGrant.replace( "\"", "\"\"" ), m_targetRole.replace( "\"", "\"\"" ) );
      // For a role to grant of a"b and a target of reader, the statement becomes GRANT "a""b" TO
      // "reader".
      m_pgsqlUtils.executeSqlStatement( sql, true, passwordFile );
    }
  }
}
