/*
 * Post-restore cleanup that drops the temporary roles recorded in the shared state by the
 * pre-restore creation step. It reads the comma-joined list that step stored, drops each listed
 * role that still exists, then clears the entry.
 */
package com.elverel.pgsql.actions.postrestore;

import com.elverel.pgsql.PgsqlUtils;
import com.elverel.pgsql.actions.IPostgresRestoreAction;
import com.elverel.pgsql.actions.prerestore.CreateTemporaryUserRestoreAction;

import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveTemporaryUserRestoreAction implements IPostgresRestoreAction
{
  private static final Logger LOGGER = LoggerFactory.getLogger( RemoveTemporaryUserRestoreAction.class );

  private final PgsqlUtils m_utils;

  public RemoveTemporaryUserRestoreAction( PgsqlUtils utils )
  {
    m_utils = utils;
  }

  @Override
  public void performAction( Properties state, Path passwordFile )
  {
    String userNames = state.getProperty( CreateTemporaryUserRestoreAction.TEMP_RESTORE_USERS );
    if ( userNames != null )
    {
      // For example "a,b" yields two names; each is checked first, so a role that is already gone
      // is skipped rather than dropped again.
      String[] userNameArray = userNames.split( "," );
      for ( String userName : userNameArray )
      {
        if ( m_utils.doesRolenameExist( userName, passwordFile ) )
        {
          LOGGER.info( "Removing temporary user {} after restore", userName );
          m_utils.dropRolename( userName, passwordFile );
        }
      }
    }
    // Runs even when no list was stored, so the key is absent afterwards on every path.
    state.remove( CreateTemporaryUserRestoreAction.TEMP_RESTORE_USERS );
  }
}
