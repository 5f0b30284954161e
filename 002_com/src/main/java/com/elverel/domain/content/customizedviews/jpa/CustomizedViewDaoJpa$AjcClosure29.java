/*
 * Around-advice closure that forwards to the static findByViewIdCreatorIdAndUrlId_aroundBody28,
 * with the DAO taken from the run arguments and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CustomizedViewDaoJpa$AjcClosure29 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure29(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 and 2 are cast to Integer rather than unboxed with Conversions, so they reach
		// the body as objects; state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViewIdCreatorIdAndUrlId_aroundBody28((CustomizedViewDaoJpa)args[0], (Integer) state[1], (Integer) state[2], (String) state[3], (JoinPoint) state[4]);
		return result; }
}
