/*
 * Around-advice closure that forwards to the static
 * getAllThumbnailIdsPagedWithSosItemIdentifierInfo_aroundBody94, reading every input, the DAO
 * included, from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure95 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure95(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The DAO is state[0], the two ints are unboxed from slots 1 and 2, and the JoinPoint
		// comes from slot 3; the run arguments are ignored.
		Object result = CustomizedViewDaoJpa.getAllThumbnailIdsPagedWithSosItemIdentifierInfo_aroundBody94((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return result; }
}
