/*
 * Lets AspectJ around advice proceed into KeychainService's storeKeychainUsage body by rebuilding
 * its arguments from the captured state array.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure11 extends AroundClosure {
	public KeychainService$AjcClosure11(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slots 2 and 3 hold boxed ints, which Conversions.intValue unboxes. Slot 4 is the
		// resource type, and the void body makes run return null.
		KeychainService.storeKeychainUsage_aroundBody10((KeychainService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (IKeychainService.ResourceType)state[4]);
		return null;
	}
}
