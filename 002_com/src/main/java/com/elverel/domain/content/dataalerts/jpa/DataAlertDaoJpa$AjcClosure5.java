/*
 * Replays the paged getDataAlerts call for around advice: site id, an optional custom view id,
 * destination users, page number and a filters object are unpacked from the captured array, while
 * the target comes from run's arguments.
 */
package com.elverel.domain.content.dataalerts.jpa;

import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure5 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure5(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target comes from the arguments passed to run
		DataAlertDaoJpa dao = (DataAlertDaoJpa)_state[0];
		int siteId = Conversions.intValue(state[1]);
		// customViewId is cast, not unboxed, so a null value survives and reaches the body, unlike
		// siteId and pageNumber.
		Integer customViewId = (Integer)state[2];
		List destinationUserIds = (List)state[3];
		int pageNumber = Conversions.intValue(state[4]);
		IDataAlertDao.DataAlertQueryFilters filters = (IDataAlertDao.DataAlertQueryFilters)state[5];
		JoinPoint joinPoint = (JoinPoint)state[6];
		return DataAlertDaoJpa.getDataAlerts_aroundBody4(dao, siteId, customViewId, destinationUserIds, pageNumber, filters, joinPoint);
	}
}
