/*
 * An AspectJ around closure that resumes findIdsByLuids_aroundBody22 when the advice proceeds.
 */
package com.elverel.domain.content.columns.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ColumnAssetDaoJpa$AjcClosure23 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Here the DAO is read from state slot 0 rather than from the run arguments, next to the
        // site id, luid list and join point.
        return ColumnAssetDaoJpa.findIdsByLuids_aroundBody22(
                (ColumnAssetDaoJpa) state[0],
                Conversions.intValue(state[1]),
                (List) state[2],
                (JoinPoint) state[3]);
    }
}
