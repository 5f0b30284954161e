/*
 * Around-advice closure that forwards to the static getIdsOfHiddenCustomizedViews_aroundBody102,
 * reading every argument, the DAO included, from the state array handed to the constructor.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.EnumSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure103 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure103(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run argument array is ignored: the DAO comes from state[0], three ints are unboxed
		// with Conversions.intValue, and the EnumSet and JoinPoint are cast.
		Object result = CustomizedViewDaoJpa.getIdsOfHiddenCustomizedViews_aroundBody102((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (EnumSet) state[4], (JoinPoint) state[5]);
		return result; }
}
