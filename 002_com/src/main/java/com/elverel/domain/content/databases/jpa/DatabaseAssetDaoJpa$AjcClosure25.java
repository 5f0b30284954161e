/*
 * Forwards getDatabasesIncludeTombstoned to
 * DatabaseAssetDaoJpa.getDatabasesIncludeTombstoned_aroundBody24, passing the filter, list and
 * paging values.
 */
package com.elverel.domain.content.databases.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseAssetDaoJpa$AjcClosure25 extends AroundClosure {

	public DatabaseAssetDaoJpa$AjcClosure25(Object[] args) {
		super(args);
	}

	/**
	 * Only the DAO instance is taken from run's args[0]. FilterParams, List, PagingParams and the
	 * JoinPoint are taken from state slots 1 to 4.
	 */
	public Object run(Object[] args) {
		return DatabaseAssetDaoJpa.getDatabasesIncludeTombstoned_aroundBody24((DatabaseAssetDaoJpa)args[0], (FilterParams) state[1], (List) state[2], (PagingParams) state[3], (JoinPoint) state[4]);
	}
}
