/*
 * Around-advice closure that forwards to the static findByUser_aroundBody18, taking the DAO and
 * the other inputs from the stored state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure19 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure19(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored; the DAO is state[0], the int comes unboxed from state[1],
		// and the JoinPoint comes from state[2].
		Object result = CustomizedViewDaoJpa.findByUser_aroundBody18((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
