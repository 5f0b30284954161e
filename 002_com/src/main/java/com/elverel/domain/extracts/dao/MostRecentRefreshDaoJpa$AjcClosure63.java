/*
 * Lets around advice proceed into a second getDatasourceEvent body with the same six-slot layout:
 * DAO receiver, int, Integer, boolean, Integer and JoinPoint.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MostRecentRefreshDaoJpa$AjcClosure63 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure63(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
		Object ret = null;
		Object[] temp_0 = this.state;
		// Every argument, the receiver included, is read from the array stored at construction.
		// The run parameter goes unused here.
		ret = MostRecentRefreshDaoJpa.getDatasourceEvent_aroundBody62((com.elverel.domain.extracts.dao.MostRecentRefreshDaoJpa)temp_0[0], Conversions.intValue( temp_0[1]), (java.lang.Integer)temp_0[2], Conversions.booleanValue( temp_0[3]), (java.lang.Integer)temp_0[4], (JoinPoint)temp_0[5]);
		return ret;
	}
}
