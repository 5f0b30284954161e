/*
 * Lets around advice proceed into the getEventTaskIds body, passing only the DAO receiver and the
 * JoinPoint.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class MostRecentRefreshDaoJpa$AjcClosure69 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure69(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
		Object ret = null;
		Object[] temp_0 = this.state;
		// The receiver comes from run's parameter array, and the JoinPoint from slot 1 of the
		// stored array.
		ret = MostRecentRefreshDaoJpa.getEventTaskIds_aroundBody68((com.elverel.domain.extracts.dao.MostRecentRefreshDaoJpa)state[0], (JoinPoint)temp_0[1]);
		return ret;
	}
}
