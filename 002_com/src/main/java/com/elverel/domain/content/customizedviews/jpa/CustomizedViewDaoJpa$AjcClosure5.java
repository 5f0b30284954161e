/*
 * Around-advice closure that forwards to the static findBySiteIdAndLuid_aroundBody4, taking the
 * DAO from the run arguments and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure5 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure5(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The int at slot 1 is unboxed, the String at slot 2 and the JoinPoint at slot 3 are cast,
		// and state[0] is not read.
		Object result = CustomizedViewDaoJpa.findBySiteIdAndLuid_aroundBody4((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
		return result; }
}
