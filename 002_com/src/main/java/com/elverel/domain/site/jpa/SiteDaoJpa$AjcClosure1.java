/*
 * Lets the transaction aspect resume the site-listing query: run reads the DAO from its argument
 * array, takes the filter, sort clauses, paging and unboxed admin flag from the packed state
 * slots, and returns the list.
 */
package com.elverel.domain.site.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteDaoJpa$AjcClosure1 extends AroundClosure {
    public SiteDaoJpa$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        return SiteDaoJpa.getSitesForUserByParamsBody(
            (SiteDaoJpa) args[0],
            (FilterParams) (this.state[1]),
            (List) (this.state[2]),
            (PagingParams) (this.state[3]),
            Conversions.booleanValue(this.state[4]));
    }
}
