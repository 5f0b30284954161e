/*
 * Around-advice closure that forwards to the static findByViewId_aroundBody8, taking the DAO from
 * args[0] and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure9 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure9(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The int at state[1] is unboxed with Conversions.intValue because state holds Objects;
		// state[2] is the JoinPoint, and state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViewId_aroundBody8((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
