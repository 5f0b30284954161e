/*
 * Around-advice closure that forwards to the static getIdsOfExpiredCustomizedViews_aroundBody106,
 * reading all of its inputs, the DAO included, from the state array given to the constructor.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.Date;
import java.util.EnumSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure107 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure107(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The run argument array plays no part here; the DAO is state[0], three ints are unboxed,
		// and the Date, EnumSet and JoinPoint are cast from slots 4 to 6.
		Object result = CustomizedViewDaoJpa.getIdsOfExpiredCustomizedViews_aroundBody106((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Date) state[4], (EnumSet) state[5], (JoinPoint) state[6]);
		return result; }
}
