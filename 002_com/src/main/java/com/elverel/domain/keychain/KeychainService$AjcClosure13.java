/*
 * Proceeds from AspectJ around advice into KeychainService's removeKeychainUsage body with the
 * user, an int and a resource type taken from captured state.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure13 extends AroundClosure {
	public KeychainService$AjcClosure13(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The KeychainService instance comes from run's args[0], while the parameters start at
		// state slot 1.
		KeychainService.removeKeychainUsage_aroundBody12((KeychainService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (IKeychainService.ResourceType)state[3]);
		return null;
	}
}
