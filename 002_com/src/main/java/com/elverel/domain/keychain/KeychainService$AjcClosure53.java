/*
 * Resumes KeychainService's removeUsageByDbClassAndInstanceUrlAndRole body from AspectJ around
 * advice. It passes an unboxed int, the resource type and three Strings from state slots 1 to 5,
 * and returns null.
 */
package com.elverel.domain.keychain;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure53 extends AroundClosure {
	public KeychainService$AjcClosure53(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.removeUsageByDbClassAndInstanceUrlAndRole_aroundBody52((KeychainService)args[0], Conversions.intValue(state[1]), (IKeychainService.ResourceType)state[2], (String)state[3], (String)state[4], (String)state[5]);
		return null;
	}
}
