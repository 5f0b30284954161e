/*
 * Lets around advice proceed into getWorkbookEventFailures, unpacking the DAO receiver, an
 * Integer, an int, a second Integer and the JoinPoint.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class MostRecentRefreshDaoJpa$AjcClosure9 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure9(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
		Object ret = null;
		// Only slot 2 is unboxed, to int. The receiver is cast from run's parameter array and the
		// rest from the stored state.
		ret = MostRecentRefreshDaoJpa.getWorkbookEventFailures_aroundBody8((com.elverel.domain.extracts.dao.MostRecentRefreshDaoJpa)state[0], (java.lang.Integer)this.state[1], Conversions.intValue( this.state[2]), (java.lang.Integer)this.state[3], (JoinPoint)this.state[4]);
		return ret;
	}
}
