/*
 * Around-advice closure that forwards to the static findBySiteIdAndId_aroundBody2, reading every
 * input, the DAO included, from the state array kept by AroundClosure.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure3 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure3(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored; the DAO is state[0], the two ints are unboxed from slots
		// 1 and 2, and the JoinPoint comes from slot 3.
		Object result = CustomizedViewDaoJpa.findBySiteIdAndId_aroundBody2((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return result; }
}
