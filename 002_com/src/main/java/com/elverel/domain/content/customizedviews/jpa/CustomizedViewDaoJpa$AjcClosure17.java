/*
 * Around-advice closure that forwards to the static findByUser_aroundBody16, taking the DAO from
 * args[0] and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure17 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure17(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[1] is unboxed with Conversions.intValue because state stores Objects; state[2] is
		// the JoinPoint, and state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByUser_aroundBody16((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
