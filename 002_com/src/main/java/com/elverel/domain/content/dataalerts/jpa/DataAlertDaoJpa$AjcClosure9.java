/*
 * Replays getDataAlertCount for around advice with site id, three optional ids and a user list
 * taken from the captured array and the target from run's arguments.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure9 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure9(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		int siteId = Conversions.intValue(state[1]);
		// The three ids stay as Integer, so each may be null when handed to the body, unlike
		// siteId.
		Integer customViewId = (Integer)state[2];
		Integer workbookId = (Integer)state[3];
		Integer projectId = (Integer)state[4];
		List destinationUserIds = (List)state[5];
		JoinPoint joinPoint = (JoinPoint)state[6];
		return Conversions.longObject( DataAlertDaoJpa.getDataAlertCount_aroundBody8(dao, siteId, customViewId, workbookId, projectId, destinationUserIds, joinPoint));
	}
}
