/*
 * Replays getDataAlertIdsForWorkbooks through getDataAlertIdsForWorkbooks_aroundBody22; run
 * ignores its own argument array and takes every value from the array given to the constructor.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure23 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure23(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		Set wbIds = (Set)state[2];
		int startTime = Conversions.intValue(state[3]);
		int endTime = Conversions.intValue(state[4]);
		// The join point sits in the last slot, after the target and four call values, and is
		// handed to the body as its final argument.
		JoinPoint joinPoint = (JoinPoint)state[5];
		return DataAlertDaoJpa.getDataAlertIdsForWorkbooks_aroundBody22(dao, siteId, wbIds, startTime, endTime, joinPoint);
	}
}
