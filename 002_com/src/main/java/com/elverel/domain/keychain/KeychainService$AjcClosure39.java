/*
 * Resumes KeychainService's getKeychainForVqlSessionServiceWhenRefreshingExtractsForDatasource
 * body from AspectJ around advice. It passes the target from state slot 0, then boxed Integers and
 * a String, and the JoinPoint from slot 5.
 */
package com.elverel.domain.keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure39 extends AroundClosure {
	public KeychainService$AjcClosure39(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.getKeychainForVqlSessionServiceWhenRefreshingExtractsForDatasource_aroundBody38((KeychainService)state[0], (Integer)state[1], (String)state[2], (Integer)state[3], (Integer)state[4], (JoinPoint)state[5]);
	}
}
