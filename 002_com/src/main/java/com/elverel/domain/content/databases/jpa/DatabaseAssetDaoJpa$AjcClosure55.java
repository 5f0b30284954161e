/*
 * Continues a findIdsByLuids call into DatabaseAssetDaoJpa.findIdsByLuids_aroundBody54 using only
 * state.
 */
package com.elverel.domain.content.databases.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure55 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure55(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 is the DAO, slot 1 unboxes to int, slot 2 must be a List and slot 3 the JoinPoint, or
	 * the casts throw.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findIdsByLuids_aroundBody54((DatabaseAssetDaoJpa)state[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
	}
}
