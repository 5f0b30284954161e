/*
 * Hands a getDatabases call, with its filter, list and paging arguments, to
 * DatabaseAssetDaoJpa.getDatabases_aroundBody20 when advice proceeds.
 */
package com.elverel.domain.content.databases.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseAssetDaoJpa$AjcClosure21 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure21(Object[] args) {
		super(args);
	}

	/**
	 * The DAO instance comes from run's args[0], while FilterParams, List, PagingParams and
	 * JoinPoint are read from state slots 1 to 4 in that order.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.getDatabases_aroundBody20((DatabaseAssetDaoJpa)args[0], (FilterParams) state[1], (List) state[2], (PagingParams) state[3], (JoinPoint) state[4]);
	}
}
