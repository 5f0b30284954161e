/*
 * An AspectJ around closure that resumes findBySiteIdAndTableId_aroundBody2 once the advice
 * proceeds.
 */
package com.elverel.domain.content.columns.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ColumnAssetDaoJpa$AjcClosure3 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All inputs come from captured state: the DAO in slot 0, the site and table ids unboxed
        // from slots 1 and 2, and the join point.
        return ColumnAssetDaoJpa.findBySiteIdAndTableId_aroundBody2(
                (ColumnAssetDaoJpa) state[0],
                Conversions.intValue(state[1]),
                Conversions.intValue(state[2]),
                (JoinPoint) state[3]);
    }
}
