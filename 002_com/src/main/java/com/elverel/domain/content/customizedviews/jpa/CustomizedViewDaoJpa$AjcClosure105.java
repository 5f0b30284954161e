/*
 * Around-advice closure that forwards to the static getIdsOfExpiredCustomizedViews_aroundBody104,
 * with the DAO taken from the run arguments and the rest of the inputs taken from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import java.util.Date;
import java.util.EnumSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure105 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure105(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 to 3 are unboxed to int since state stores Objects; the Date at slot 4, EnumSet
		// at 5 and JoinPoint at 6 are cast as they are, and state[0] is not read.
		Object result = CustomizedViewDaoJpa.getIdsOfExpiredCustomizedViews_aroundBody104((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Date) state[4], (EnumSet) state[5], (JoinPoint) state[6]);
		return result; }
}
