/*
 * Holds the arguments of one searchTables call so InstrumentationAspect can resume it. The caller
 * packs client, actor, filters, sort clauses, paging, favorites function and join point into the
 * state array in that order, and run unpacks them by index to call searchTables_aroundBody2.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.function.Function;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchServiceClient$AjcClosure3 extends AroundClosure {
    public SearchServiceClient$AjcClosure3(Object[] state) {
        super(state);
    }

    /**
     * Uses the stored state only; the args array passed to run is never read.
     */
    public Object run(Object[] args) {
        Object client = state[0];
        Object actor = state[1];
        Object filterParams = state[2];
        Object sortOrderClauses = state[3];
        Object pagingParams = state[4];
        Object getFavoritesFunc = state[5];
        Object joinPoint = state[6];
        return SearchServiceClient.searchTables_aroundBody2(((SearchServiceClient)client), (IAuthenticatedUser)actor, (FilterParams)filterParams, (List)sortOrderClauses, (PagingParams)pagingParams, (Function)getFavoritesFunc, (JoinPoint)joinPoint);
    }
}
