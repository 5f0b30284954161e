/*
 * Holds the arguments of one searchPublishedConnections call so InstrumentationAspect can resume
 * it. The caller packs client, actor, filters, sort clauses, paging, favorites function and join
 * point into the state array in that order, and run unpacks them by index to call
 * searchPublishedConnections_aroundBody0.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.function.Function;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchServiceClient$AjcClosure1 extends AroundClosure {
    public SearchServiceClient$AjcClosure1(Object[] state) {
        super(state);
    }

    /**
     * Reads only the saved state and ignores the args array, so arguments handed to proceed never
     * reach the search.
     */
    public Object run(Object[] args) {
        Object client = state[0];
        Object actor = state[1];
        Object filterParams = state[2];
        Object sortOrderClauses = state[3];
        Object pagingParams = state[4];
        Object getFavoritesFunc = state[5];
        Object joinPoint = state[6];
        return SearchServiceClient.searchPublishedConnections_aroundBody0(((SearchServiceClient)client), (IAuthenticatedUser)actor, (FilterParams)filterParams, (List)sortOrderClauses, (PagingParams)pagingParams, (Function)getFavoritesFunc, (JoinPoint)joinPoint);
    }
}
