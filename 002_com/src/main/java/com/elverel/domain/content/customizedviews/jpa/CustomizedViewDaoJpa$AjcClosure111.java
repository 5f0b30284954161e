/*
 * Around-advice closure that forwards to the static findByViewIdAccessedAfter_aroundBody110,
 * reading every input, the DAO included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure111 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure111(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored: the DAO is state[0], the ints at slots 1, 2 and 4 are
		// unboxed, and the Date and JoinPoint are cast.
		Object result = CustomizedViewDaoJpa.findByViewIdAccessedAfter_aroundBody110((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (Date) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return result; }
}
