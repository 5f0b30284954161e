/*
 * Lets around advice proceed into a getDatasourceEvent body without the first Integer argument. It
 * unpacks the receiver, an int, a boolean, an Integer and the JoinPoint from a five-slot array.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MostRecentRefreshDaoJpa$AjcClosure65 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure65(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
		Object ret = null;
		Object[] temp_0 = this.state;
		// The receiver is cast from the array passed to run, and slots 1 to 4 come from the stored
		// state.
		ret = MostRecentRefreshDaoJpa.getDatasourceEvent_aroundBody64((com.elverel.domain.extracts.dao.MostRecentRefreshDaoJpa)state[0], Conversions.intValue( temp_0[1]), Conversions.booleanValue( temp_0[2]), (java.lang.Integer)temp_0[3], (JoinPoint)temp_0[4]);
		return ret;
	}
}
