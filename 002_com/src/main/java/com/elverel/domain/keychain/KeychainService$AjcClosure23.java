/*
 * Resumes KeychainService's getAssociatedKeychainEntryForResource body from AspectJ around advice
 * and returns its result unchanged. It uses the user, the unboxed int and the resource type held
 * in state slots 1 to 3.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure23 extends AroundClosure {
	public KeychainService$AjcClosure23(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.getAssociatedKeychainEntryForResource_aroundBody22((KeychainService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (IKeychainService.ResourceType)state[3]);
	}
}
