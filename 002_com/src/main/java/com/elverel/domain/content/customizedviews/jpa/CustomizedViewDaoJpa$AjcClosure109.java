/*
 * Around-advice closure that forwards to the static findByViewIdAccessedAfter_aroundBody108, with
 * the DAO taken from args[0] and the other inputs taken from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure109 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure109(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The ints at slots 1, 2 and 4 are unboxed with Conversions.intValue on either side of the
		// Date at slot 3; state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViewIdAccessedAfter_aroundBody108((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (Date) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return result; }
}
