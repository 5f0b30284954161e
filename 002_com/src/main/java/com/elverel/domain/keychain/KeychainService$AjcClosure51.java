/*
 * Resumes KeychainService's removeUsageByUserAndDbClassAndInstanceUrlAndRole body from AspectJ
 * around advice. Slot 1 stays a boxed Integer, slot 2 is unboxed to int, slot 3 is the resource
 * type and slots 4 to 6 are Strings.
 */
package com.elverel.domain.keychain;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure51 extends AroundClosure {
	public KeychainService$AjcClosure51(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.removeUsageByUserAndDbClassAndInstanceUrlAndRole_aroundBody50((KeychainService)args[0], (Integer)state[1], Conversions.intValue(state[2]), (IKeychainService.ResourceType)state[3], (String)state[4], (String)state[5], (String)state[6]);
		return null;
	}
}
