/*
 * Around-advice closure that forwards to the static getAllDataIds_aroundBody74, reading every
 * input, the DAO included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure75 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure75(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored; the DAO is state[0], the int is unboxed from state[1],
		// and the JoinPoint comes from state[2].
		Object result = CustomizedViewDaoJpa.getAllDataIds_aroundBody74((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return result; }
}
