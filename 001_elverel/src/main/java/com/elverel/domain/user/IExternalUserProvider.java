/*
 * Looks up an external user by id, or invites one by email.
 */
package com.elverel.domain.user;

public interface IExternalUserProvider {
	
	public IExternalUser getExternalUser(IAuthenticatedUser authenticatedUser, final String userId);
	
	public IExternalUser inviteUser(IAuthenticatedUser authenticatedUser, final String email);
}
