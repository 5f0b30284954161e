/*
 * Lets around advice resume the collection, int, Integer getDatasourceEventFailures overload
 * through getDatasourceEventFailures_aroundBody40.
 */
package com.elverel.domain.extracts.dao;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MostRecentRefreshDaoJpa$AjcClosure41 extends AroundClosure {

	public MostRecentRefreshDaoJpa$AjcClosure41(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; the remaining four values come from state[1..4], with
		// the int passed through Conversions.intValue.
		return MostRecentRefreshDaoJpa.getDatasourceEventFailures_aroundBody40((MostRecentRefreshDaoJpa) args[0], (Collection) state[1], Conversions.intValue(state[2]), (Integer) state[3], (JoinPoint) state[4]);
	}
}
