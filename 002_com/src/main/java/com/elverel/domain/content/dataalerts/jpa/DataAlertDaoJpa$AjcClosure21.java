/*
 * Replays getDataAlertIdsForWorkbooks for around advice: a set of workbook ids plus a start and
 * end time are unpacked and forwarded with the target supplied to run.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure21 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure21(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		int siteId = Conversions.intValue(state[1]);
		// The cast keeps the same Set object that was captured, so the body sees any change made
		// to it in the meantime.
		Set wbIds = (Set)state[2];
		int startTime = Conversions.intValue(state[3]);
		int endTime = Conversions.intValue(state[4]);
		JoinPoint joinPoint = (JoinPoint)state[5];
		return DataAlertDaoJpa.getDataAlertIdsForWorkbooks_aroundBody20(dao, siteId, wbIds, startTime, endTime, joinPoint);
	}
}
