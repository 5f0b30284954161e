/*
 * Around-advice closure that forwards to the static
 * findByViewIdCreatorIdSharedAndName_aroundBody26, reading every input, the DAO included, from the
 * state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure27 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure27(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments play no part: the DAO is state[0], two ints are unboxed, and the
		// String and JoinPoint come from slots 3 and 4.
		Object result = CustomizedViewDaoJpa.findByViewIdCreatorIdSharedAndName_aroundBody26((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return result; }
}
