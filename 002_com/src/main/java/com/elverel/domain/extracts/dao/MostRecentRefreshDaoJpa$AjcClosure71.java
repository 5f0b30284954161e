/*
 * Lets around advice proceed into a getEventTaskIds body that takes only the receiver and the
 * JoinPoint.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class MostRecentRefreshDaoJpa$AjcClosure71 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure71(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
		Object ret = null;
		// Both come from the array stored at construction, in slots 0 and 1. The run parameter is
		// ignored.
		ret = MostRecentRefreshDaoJpa.getEventTaskIds_aroundBody70((com.elverel.domain.extracts.dao.MostRecentRefreshDaoJpa)this.state[0], (JoinPoint)this.state[1]);
		return ret;
	}
}
