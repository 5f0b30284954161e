/*
 * Replays the paged getDataAlerts call through getDataAlerts_aroundBody6, reading target, site id,
 * optional view id, user list, page number, filters and join point from the captured array only.
 */
package com.elverel.domain.content.dataalerts.jpa;

import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertDaoJpa$AjcClosure7 extends AroundClosure {

	public DataAlertDaoJpa$AjcClosure7(Object[] state) { super(state); }
	public Object run(Object[] _state) {
		Object[] state = this.state;
		// target captured when the closure was built
		DataAlertDaoJpa dao = (DataAlertDaoJpa)state[0];
		int siteId = Conversions.intValue(state[1]);
		Integer customViewId = (Integer)state[2];
		List destinationUserIds = (List)state[3];
		int pageNumber = Conversions.intValue(state[4]);
		// The filters object is cast to the nested DataAlertQueryFilters type and forwarded with
		// no further check in the closure.
		IDataAlertDao.DataAlertQueryFilters unvalidatedAssetFilters = (IDataAlertDao.DataAlertQueryFilters)state[5];
		JoinPoint joinPoint = (JoinPoint)state[6];
		return DataAlertDaoJpa.getDataAlerts_aroundBody6(dao, siteId, customViewId, destinationUserIds, pageNumber, unvalidatedAssetFilters, joinPoint);
	}
}
