/*
 * Resumes KeychainService's removeKeychainEntryUsageFromResource body from AspectJ around advice.
 * It unboxes the int in state slot 1, passes the resource type from slot 2 and returns null.
 */
package com.elverel.domain.keychain;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure15 extends AroundClosure {
	public KeychainService$AjcClosure15(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.removeKeychainEntryUsageFromResource_aroundBody14((KeychainService)args[0], Conversions.intValue(state[1]), (IKeychainService.ResourceType)state[2]);
		return null;
	}
}
