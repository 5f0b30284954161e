/*
 * An AspectJ around closure that runs getColumns_aroundBody10 when the surrounding advice
 * proceeds.
 */
package com.elverel.domain.content.columns.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ColumnAssetDaoJpa$AjcClosure11 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every input, including the DAO in slot 0, comes from captured state: filter, sort
        // clauses, paging and the join point follow in slots 1 to 4.
        return ColumnAssetDaoJpa.getColumns_aroundBody10(
                (ColumnAssetDaoJpa) state[0],
                (FilterParams) state[1],
                (List) state[2],
                (PagingParams) state[3],
                (JoinPoint) state[4]);
    }
}
