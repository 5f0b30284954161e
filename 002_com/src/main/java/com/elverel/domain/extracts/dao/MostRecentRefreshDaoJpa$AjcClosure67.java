/*
 * Lets around advice proceed into another five-argument getDatasourceEvent body, taking the
 * receiver, an int, a boolean, an Integer and the JoinPoint in that slot order.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MostRecentRefreshDaoJpa$AjcClosure67 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure67(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
		Object ret = null;
		Object[] temp_0 = this.state;
		// Slot 1 is unboxed to int and slot 2 to boolean. All slots are read from the stored
		// array.
		ret = MostRecentRefreshDaoJpa.getDatasourceEvent_aroundBody66((com.elverel.domain.extracts.dao.MostRecentRefreshDaoJpa)temp_0[0], Conversions.intValue( temp_0[1]), Conversions.booleanValue( temp_0[2]), (java.lang.Integer)temp_0[3], (JoinPoint)temp_0[4]);
		return ret;
	}
}
