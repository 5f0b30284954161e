/*
 * An AspectJ around closure that resumes findByLuids_aroundBody18 once the advice proceeds.
 */
package com.elverel.domain.content.columns.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ColumnAssetDaoJpa$AjcClosure19 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All four values come from captured state: the DAO, the unboxed site id, the luid list
        // and the join point.
        return ColumnAssetDaoJpa.findByLuids_aroundBody18(
                (ColumnAssetDaoJpa) state[0],
                Conversions.intValue(state[1]),
                (List) state[2],
                (JoinPoint) state[3]);
    }
}
