/*
 * Lets advice proceed into findByLuids by calling DatabaseAssetDaoJpa.findByLuids_aroundBody48
 * from the stored state alone.
 */
package com.elverel.domain.content.databases.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseAssetDaoJpa$AjcClosure49 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure49(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 is cast to the DAO and slot 1 unboxed to int, with the List in slot 2 and the
	 * JoinPoint in slot 3.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.findByLuids_aroundBody48((DatabaseAssetDaoJpa)state[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
	}
}
