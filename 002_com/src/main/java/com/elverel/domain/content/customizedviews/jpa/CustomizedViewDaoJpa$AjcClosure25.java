/*
 * Around-advice closure that forwards to the static
 * findByViewIdCreatorIdSharedAndName_aroundBody24, taking the DAO from args[0] and the other
 * inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure25 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure25(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The ints at slots 1 and 2 are unboxed, the String at slot 3 and the JoinPoint at slot 4
		// are cast, and state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViewIdCreatorIdSharedAndName_aroundBody24((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return result; }
}
