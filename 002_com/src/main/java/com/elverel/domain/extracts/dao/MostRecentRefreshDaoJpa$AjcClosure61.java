/*
 * Lets around advice proceed into the getDatasourceEvent body. Its run method unpacks a state
 * array into the DAO receiver, an int, an Integer, a boolean, a second Integer and the JoinPoint.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MostRecentRefreshDaoJpa$AjcClosure61 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure61(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
		Object ret = null;
		Object[] temp_0 = this.state;
		// Slots 1 and 3 are unboxed to int and boolean, while slots 2 and 4 stay Integer
		// references. The receiver is cast from the array passed to run.
		ret = MostRecentRefreshDaoJpa.getDatasourceEvent_aroundBody60((com.elverel.domain.extracts.dao.MostRecentRefreshDaoJpa)state[0], Conversions.intValue( temp_0[1]), (java.lang.Integer)temp_0[2], Conversions.booleanValue( temp_0[3]), (java.lang.Integer)temp_0[4], (JoinPoint)temp_0[5]);
		return ret;
	}
}
