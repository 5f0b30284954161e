/*
 * An AspectJ around closure that resumes findByLuids_aroundBody16 once the advice proceeds.
 */
package com.elverel.domain.content.columns.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ColumnAssetDaoJpa$AjcClosure17 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The DAO comes from the run arguments; the site id is unboxed from state slot 1, with the
        // luid list and join point in slots 2 and 3.
        return ColumnAssetDaoJpa.findByLuids_aroundBody16(
                (ColumnAssetDaoJpa) args[0],
                Conversions.intValue(state[1]),
                (List) state[2],
                (JoinPoint) state[3]);
    }
}
