/*
 * Around-advice closure that forwards to the static findByViewIdCreatorIdAndUrlId_aroundBody30,
 * reading every input, the DAO included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure31 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure31(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Both identifiers are cast to Integer instead of unboxed, and the String and JoinPoint
		// come from slots 3 and 4; the run arguments are ignored.
		Object result = CustomizedViewDaoJpa.findByViewIdCreatorIdAndUrlId_aroundBody30((CustomizedViewDaoJpa)state[0], (Integer) state[1], (Integer) state[2], (String) state[3], (JoinPoint) state[4]);
		return result; }
}
