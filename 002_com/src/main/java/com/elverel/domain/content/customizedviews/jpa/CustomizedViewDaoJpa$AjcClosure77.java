/*
 * Around-advice closure that forwards to the static
 * getAllDataIdsPagedWithSosItemIdentifierInfo_aroundBody76, taking the DAO from the run arguments
 * and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure77 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure77(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The two ints are unboxed from slots 1 and 2 because state stores Objects; slot 3 passes
		// the JoinPoint, and state[0] is not read.
		Object result = CustomizedViewDaoJpa.getAllDataIdsPagedWithSosItemIdentifierInfo_aroundBody76((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return result; }
}
