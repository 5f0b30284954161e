/*
 * Around-advice closure that forwards to the static findByViewId_aroundBody10, taking the DAO and
 * the other inputs from the stored state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure11 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure11(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Only the state array is read: the DAO is state[0], one int is unboxed from state[1], and
		// the JoinPoint is passed on from state[2].
		Object result = CustomizedViewDaoJpa.findByViewId_aroundBody10((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
