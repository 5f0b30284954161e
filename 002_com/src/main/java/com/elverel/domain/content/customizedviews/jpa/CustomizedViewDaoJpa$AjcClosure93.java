/*
 * Around-advice closure that forwards to the static
 * getAllThumbnailIdsPagedWithSosItemIdentifierInfo_aroundBody92, taking the DAO from args[0] and
 * the other inputs from the saved state.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomizedViewDaoJpa$AjcClosure93 extends AroundClosure { public CustomizedViewDaoJpa$AjcClosure93(Object[] args) { super(args); }
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 1 and 2 are unboxed to int, slot 3 supplies the JoinPoint, and state[0] is not
		// read.
		Object result = CustomizedViewDaoJpa.getAllThumbnailIdsPagedWithSosItemIdentifierInfo_aroundBody92((CustomizedViewDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return result; }
}
