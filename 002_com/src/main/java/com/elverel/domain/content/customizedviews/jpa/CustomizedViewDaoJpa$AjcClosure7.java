/*
 * Around-advice closure that forwards to the static findBySiteIdAndLuid_aroundBody6, reading every
 * input, the DAO included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure7 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure7(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored; the DAO is state[0], the int is unboxed from state[1],
		// and the String and JoinPoint come from slots 2 and 3.
		Object result = CustomizedViewDaoJpa.findBySiteIdAndLuid_aroundBody6((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), (String) state[2], (JoinPoint) state[3]);
		return result; }
}
