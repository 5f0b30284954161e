/*
 * An AspectJ around closure that resumes findBySiteIdAndTableIdIncludeTombstoned_aroundBody4 once
 * the advice proceeds.
 */
package com.elverel.domain.content.columns.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ColumnAssetDaoJpa$AjcClosure5 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The DAO comes from the run arguments, while the site id, table id and join point come
        // from state slots 1 to 3.
        return ColumnAssetDaoJpa.findBySiteIdAndTableIdIncludeTombstoned_aroundBody4(
                (ColumnAssetDaoJpa) args[0],
                Conversions.intValue(state[1]),
                Conversions.intValue(state[2]),
                (JoinPoint) state[3]);
    }
}
