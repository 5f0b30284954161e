/*
 * Around-advice closure that forwards to the static findByViews_aroundBody40, taking the DAO from
 * args[0] and the other inputs from the state array captured at construction.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure41 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure41(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The Lists at slots 1 and 2 are cast, the ints at slots 3 and 4 are unboxed with
		// Conversions.intValue, and state[0] is not read.
		Object result = CustomizedViewDaoJpa.findByViews_aroundBody40((CustomizedViewDaoJpa)args[0], (List) state[1], (List) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return result; }
}
