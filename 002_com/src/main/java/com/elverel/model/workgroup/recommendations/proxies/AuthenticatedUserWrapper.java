/*
 * Adapts a domain authenticated user to the remote user interface, so it can pass into
 * recommendation services and be unwrapped again when their calls reach the domain services.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

public class AuthenticatedUserWrapper implements IRemoteAuthenticatedUser
{
  /**
   * Unwraps by casting, so remoteUser must be a non-null instance created by this class; any other
   * implementation fails the cast.
   */
  public static IAuthenticatedUser getUser( IRemoteAuthenticatedUser remoteUser )
  {
    return ( (AuthenticatedUserWrapper)remoteUser ).getUser();
  }

  public AuthenticatedUserWrapper( IAuthenticatedUser user )
  {
    m_user = user;
  }

  public IAuthenticatedUser getUser()
  {
    return m_user;
  }

  @Override
  public int getSiteId()
  {
    return m_user.getSiteId();
  }

  @Override
  public int getUserId()
  {
    return m_user.getUserId();
  }

  private final IAuthenticatedUser m_user;
}
