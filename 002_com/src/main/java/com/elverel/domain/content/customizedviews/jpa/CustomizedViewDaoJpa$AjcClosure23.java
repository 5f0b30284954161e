/*
 * Around-advice closure that forwards to the static findByViewIdCreatorIdAndName_aroundBody22,
 * reading every input, the DAO included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure23 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure23(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The DAO is state[0], slots 1 and 2 are unboxed to int, and the String and JoinPoint are
		// cast from slots 3 and 4; the run arguments are ignored.
		Object result = CustomizedViewDaoJpa.findByViewIdCreatorIdAndName_aroundBody22((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return result; }
}
