/*
 * Around-advice closure that forwards to the static findByViewOrStartView_aroundBody14, taking the
 * DAO and the other inputs from the stored state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure15 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure15(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Only the state array is used: the DAO comes from state[0], one int is unboxed from
		// state[1], and the JoinPoint comes from state[2].
		Object result = CustomizedViewDaoJpa.findByViewOrStartView_aroundBody14((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
