/*
 * An AspectJ around closure that resumes findBySiteIdAndTableIdIncludeTombstoned_aroundBody6 once
 * the advice proceeds.
 */
package com.elverel.domain.content.columns.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ColumnAssetDaoJpa$AjcClosure7 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every input comes from captured state: the DAO in slot 0, the two ids unboxed from slots
        // 1 and 2, and the join point in slot 3.
        return ColumnAssetDaoJpa.findBySiteIdAndTableIdIncludeTombstoned_aroundBody6(
                (ColumnAssetDaoJpa) state[0],
                Conversions.intValue(state[1]),
                Conversions.intValue(state[2]),
                (JoinPoint) state[3]);
    }
}
