/*
 * Continues a findIdsByLuids call into DatabaseAssetDaoJpa.findIdsByLuids_aroundBody52.
 */
package com.elverel.domain.content.databases.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure53 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure53(Object[] args) {
		super(args);
	}

	/**
	 * The DAO instance is read from run's args[0]. State slot 1 unboxes to int, slot 2 is the List
	 * and slot 3 is the JoinPoint.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findIdsByLuids_aroundBody52((DatabaseAssetDaoJpa)args[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
	}
}
