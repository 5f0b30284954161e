/*
 * Around-advice closure that forwards to the static findByViewsAndCreatorOrShared_aroundBody44,
 * with the DAO taken from the run arguments and the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure45 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure45(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The order is List, Integer, List, then two ints unboxed from slots 4 and 5 and the
		// JoinPoint at slot 6; state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViewsAndCreatorOrShared_aroundBody44((CustomizedViewDaoJpa)args[0], (List) state[1], (Integer) state[2], (List) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return result; }
}
