/*
 * Carries a findWebDataConnector call through to
 * DatabaseAssetDaoJpa.findWebDataConnector_aroundBody12 once advice proceeds.
 */
package com.elverel.domain.content.databases.jpa;

import com.elverel.domain.content.databases.SourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure13 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure13(Object[] args) {
		super(args);
	}

	/**
	 * The DAO instance comes from run's args[0], and the other ten values come from state slots 1
	 * to 10, with slots 1 and 5 unboxed to boolean and slots 2 and 8 to int.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findWebDataConnector_aroundBody12((DatabaseAssetDaoJpa)args[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (String) state[6], (SourceType) state[7], Conversions.intValue(state[8]), (String) state[9], (JoinPoint) state[10]);
	}
}
