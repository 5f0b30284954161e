/*
 * Resumes the getKeychainForVqlSessionService body that takes one String more than the one in
 * KeychainService$AjcClosure35. It is called from AspectJ around advice and reads nine state
 * slots, with the JoinPoint in slot 8.
 */
package com.elverel.domain.keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure37 extends AroundClosure {
	public KeychainService$AjcClosure37(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.getKeychainForVqlSessionService_aroundBody36((KeychainService)state[0], (IKeychainService.ResourceType)state[1], (Integer)state[2], (String)state[3], (Integer)state[4], (Integer)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]);
	}
}
