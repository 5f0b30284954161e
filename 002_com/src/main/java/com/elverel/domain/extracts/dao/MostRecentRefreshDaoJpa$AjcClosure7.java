/*
 * Lets around advice proceed into getWorkbookEventSuccesses, passing the DAO receiver, a raw
 * Collection and the JoinPoint taken from slots 0 to 2 of the stored array.
 */
package com.elverel.domain.extracts.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class MostRecentRefreshDaoJpa$AjcClosure7 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure7(Object[] state) {
		super(state);
	}

	public Object run(Object[] state) {
		Object ret = null;
		// Every argument is a reference type, so no unboxing is needed and each slot is only cast.
		ret = MostRecentRefreshDaoJpa.getWorkbookEventSuccesses_aroundBody6((com.elverel.domain.extracts.dao.MostRecentRefreshDaoJpa)this.state[0], (java.util.Collection)this.state[1], (JoinPoint)this.state[2]);
		return ret;
	}
}
