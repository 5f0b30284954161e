/*
 * Exposes the domain authorization service through the remote interface. Each call unwraps any
 * incoming remote user, delegates, and wraps the returned domain user in a new
 * AuthenticatedUserWrapper.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthorizationServiceProxy implements IRemoteAuthorizationService
{
  @Override
  public IRemoteAuthenticatedUser getAuthenticatedServiceProcessUser()
  {
    return new AuthenticatedUserWrapper( m_authorizationService.getAuthenticatedServiceProcessUser() );
  }

  @Override
  public IRemoteAuthenticatedUser getAuthenticatedServiceProcessUser( int siteId )
  {
    return new AuthenticatedUserWrapper( m_authorizationService.getAuthenticatedServiceProcessUser( siteId  ) );
  }

  @Override
  public IRemoteAuthenticatedUser impersonateUser( IRemoteAuthenticatedUser authUser, int userId )
  {
    // authUser must be a wrapper built by this package, because it is unwrapped by cast before
    // impersonation. The impersonated user comes back in a fresh wrapper, not in authUser.
    return new AuthenticatedUserWrapper( m_authorizationService.impersonateUser( AuthenticatedUserWrapper.getUser( authUser ), userId ) );
  }

  @Autowired
  private IAuthorizationService m_authorizationService;
}
