/*
 * Connects AspectJ around advice back to KeychainService's site-wide user keychain deletion body,
 * passing in the user held in captured state.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure1 extends AroundClosure {
	public KeychainService$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The target comes from run's args[0], the user from state slot 1, and null is returned
		// because the body returns nothing.
		KeychainService.deleteAllUserKeychainEntriesForSite_aroundBody0((KeychainService)args[0], (IAuthenticatedUser)state[1]);
		return null;
	}
}
