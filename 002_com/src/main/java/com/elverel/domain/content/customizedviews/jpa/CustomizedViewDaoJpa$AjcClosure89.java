/*
 * Around-advice closure that forwards to the static getAllThumbnailIds_aroundBody88, taking the
 * DAO from the run arguments and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure89 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure89(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[1] is unboxed to the int the body expects, state[2] is the JoinPoint, and state[0]
		// is not read.
		Object result = CustomizedViewDaoJpa.getAllThumbnailIds_aroundBody88((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
