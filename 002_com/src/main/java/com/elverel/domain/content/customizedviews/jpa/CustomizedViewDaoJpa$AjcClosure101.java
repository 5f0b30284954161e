/*
 * Around-advice closure that forwards to the static getIdsOfHiddenCustomizedViews_aroundBody100,
 * taking the DAO from args[0] and the other inputs from the state array captured at construction.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.EnumSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure101 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure101(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[1] to state[3] are unboxed to int because the body takes primitives, while the
		// EnumSet and JoinPoint are only cast; state[0] is not read.
		Object result = CustomizedViewDaoJpa.getIdsOfHiddenCustomizedViews_aroundBody100((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (EnumSet) state[4], (JoinPoint) state[5]);
		return result; }
}
