/*
 * Resumes the wrapped getDataAlertCount call: run reads the target, site id, three optional ids, a
 * user list and the join point from fixed slots of the captured array.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure11 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure11(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		Integer customViewId = (Integer)state[2];
		Integer workbookId = (Integer)state[3];
		Integer projectId = (Integer)state[4];
		List destinationUserIds = (List)state[5];
		JoinPoint joinPoint = (JoinPoint)state[6];
		// The body's numeric result is boxed into a Long by longObject because run must return an
		// Object.
		return Conversions.longObject( DataAlertDaoJpa.getDataAlertCount_aroundBody10(dao, siteId, customViewId, workbookId, projectId, destinationUserIds, joinPoint));
	}
}
