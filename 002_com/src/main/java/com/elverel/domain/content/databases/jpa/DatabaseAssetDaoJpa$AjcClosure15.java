/*
 * Forwards a findWebDataConnector call to DatabaseAssetDaoJpa.findWebDataConnector_aroundBody14,
 * taking every argument from the stored state.
 */
package com.elverel.domain.content.databases.jpa;

import com.elverel.domain.content.databases.SourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure15 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure15(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 is the DAO instance and slot 10 the JoinPoint, and slots 1, 5 and 2, 8 unbox to
	 * boolean and int, so run's args array is not read.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findWebDataConnector_aroundBody14((DatabaseAssetDaoJpa)state[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], Conversions.booleanValue(state[5]), (String) state[6], (SourceType) state[7], Conversions.intValue(state[8]), (String) state[9], (JoinPoint) state[10]);
	}
}
