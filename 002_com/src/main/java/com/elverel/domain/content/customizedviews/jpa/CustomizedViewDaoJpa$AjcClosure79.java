/*
 * Around-advice closure that forwards to the static
 * getAllDataIdsPagedWithSosItemIdentifierInfo_aroundBody78, reading every input, the DAO included,
 * from the state array.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure79 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure79(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The DAO is state[0], the ints at slots 1 and 2 are unboxed, and slot 3 supplies the
		// JoinPoint; the run arguments are ignored.
		Object result = CustomizedViewDaoJpa.getAllDataIdsPagedWithSosItemIdentifierInfo_aroundBody78((CustomizedViewDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return result; }
}
