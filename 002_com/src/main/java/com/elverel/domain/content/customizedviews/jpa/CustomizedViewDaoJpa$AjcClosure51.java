/*
 * Around-advice closure that forwards to the static findByViewsAndCreator_aroundBody50, reading
 * every input, the DAO included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure51 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure51(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run arguments are ignored; the DAO is state[0], the List, Integer and List are cast,
		// and slots 4 and 5 are unboxed to int.
		Object result = CustomizedViewDaoJpa.findByViewsAndCreator_aroundBody50((CustomizedViewDaoJpa)state[0], (List) state[1], (Integer) state[2], (List) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return result; }
}
