/*
 * Resumes KeychainService's automaticallyAssociateKeychainWithResource body from AspectJ around
 * advice and hands its boolean result back as an Object.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure21 extends AroundClosure {
	public KeychainService$AjcClosure21(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions.booleanObject boxes the primitive result because run must return Object. The
		// three raw List arguments come from state slots 4 to 6.
		return Conversions.booleanObject(KeychainService.automaticallyAssociateKeychainWithResource_aroundBody20((KeychainService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (IKeychainService.ResourceType)state[3], (List)state[4], (List)state[5], (List)state[6]));
	}
}
