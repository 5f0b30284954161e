/*
 * An AspectJ around closure that carries the findByLuid_aroundBody12 call through the advice.
 */
package com.elverel.domain.content.columns.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ColumnAssetDaoJpa$AjcClosure13 extends AroundClosure {
    public ColumnAssetDaoJpa$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The DAO is taken from the run arguments; the site id, luid string and join point are
        // taken from state slots 1 to 3.
        return ColumnAssetDaoJpa.findByLuid_aroundBody12(
                (ColumnAssetDaoJpa) args[0],
                Conversions.intValue(state[1]),
                (String) state[2],
                (JoinPoint) state[3]);
    }
}
