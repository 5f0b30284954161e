/*
 * Pre-restore step that creates the configured role only when it is missing and records it in the
 * shared state. The matching post-restore step can then drop exactly the roles this run created.
 */
package com.elverel.pgsql.actions.prerestore;

import com.elverel.pgsql.PgsqlUtils;
import com.elverel.pgsql.actions.IPostgresRestoreAction;

import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateTemporaryUserRestoreAction implements IPostgresRestoreAction
{
  private static final Logger LOGGER = LoggerFactory.getLogger( CreateTemporaryUserRestoreAction.class );
  /**
   * Key built from the class name; the removal step reads and clears the same key.
   */
  public static final String TEMP_RESTORE_USERS = CreateTemporaryUserRestoreAction.class.getName()+".propname";
  private final PgsqlUtils m_utils;
  private final String m_username;

  public CreateTemporaryUserRestoreAction( String username, PgsqlUtils utils )
  {
    m_username = username;
    m_utils = utils;
  }

  @Override
  public void performAction( Properties state, Path passwordFile )
  {
    // A role that already existed is not recorded, so it survives the post-restore cleanup.
    if ( !m_utils.doesRolenameExist( m_username, passwordFile ) )
    {
      LOGGER.info( "Creating temporary user {} for restore", m_username );
      m_utils.createRolename( m_username, passwordFile );

      storeTemporaryRoleName( state, m_username );
    }
  }

  void storeTemporaryRoleName( Properties state, String rolename )
  {
    String tempUsers = state.getProperty( TEMP_RESTORE_USERS );
    // Appends with a comma: storing "a" then "b" gives "a,b", which the removal step splits back
    // on commas.
    tempUsers = tempUsers == null ? rolename : tempUsers + "," + rolename;
    state.setProperty( TEMP_RESTORE_USERS, tempUsers );

  }
}
