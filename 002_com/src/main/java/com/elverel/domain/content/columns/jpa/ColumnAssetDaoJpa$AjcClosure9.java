/*
 * An AspectJ around closure that resumes getColumns_aroundBody8 when the surrounding advice
 * proceeds.
 */
package com.elverel.domain.content.columns.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ColumnAssetDaoJpa$AjcClosure9 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The DAO is taken from the run arguments; the filter, sort clause list, paging and join
        // point are taken from state slots 1 to 4.
        return ColumnAssetDaoJpa.getColumns_aroundBody8(
                (ColumnAssetDaoJpa) args[0],
                (FilterParams) state[1],
                (List) state[2],
                (PagingParams) state[3],
                (JoinPoint) state[4]);
    }
}
