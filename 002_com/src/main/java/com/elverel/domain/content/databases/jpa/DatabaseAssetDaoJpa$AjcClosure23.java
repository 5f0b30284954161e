/*
 * Hands a getDatabases call to DatabaseAssetDaoJpa.getDatabases_aroundBody22, reading all five
 * values from the closure's state.
 */
package com.elverel.domain.content.databases.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseAssetDaoJpa$AjcClosure23 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure23(Object[] args) {
		super(args);
	}

	/**
	 * Slot 0 must hold the DAO and slots 1 to 3 the FilterParams, List and PagingParams, or the
	 * casts throw ClassCastException.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.getDatabases_aroundBody22((DatabaseAssetDaoJpa)state[0], (FilterParams) state[1], (List) state[2], (PagingParams) state[3], (JoinPoint) state[4]);
	}
}
