/*
 * Around-advice closure that forwards to the static getAllDataIds_aroundBody72, taking the DAO
 * from args[0] and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure73 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure73(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[1] is unboxed to int with Conversions.intValue, state[2] holds the JoinPoint, and
		// state[0] is not read.
		Object result = CustomizedViewDaoJpa.getAllDataIds_aroundBody72((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
