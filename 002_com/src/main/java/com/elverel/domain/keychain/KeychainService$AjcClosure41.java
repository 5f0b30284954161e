/*
 * Resumes KeychainService's decryptKeychainForWorkbookService body from AspectJ around advice and
 * returns its result. It takes the target, Integers, Strings and the JoinPoint from state slots 0
 * to 7.
 */
package com.elverel.domain.keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure41 extends AroundClosure {
	public KeychainService$AjcClosure41(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.decryptKeychainForWorkbookService_aroundBody40((KeychainService)state[0], (Integer)state[1], (String)state[2], (Integer)state[3], (Integer)state[4], (String)state[5], (String)state[6], (JoinPoint)state[7]);
	}
}
