/*
 * Lets around advice resume a deleteEntries call for a holder type and an int, through
 * deleteEntries_aroundBody26.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure27 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array; the holder type, the unboxed int and the
        // join point come from state slots 1 to 3.
        return ResourceUsageDaoJpa.deleteEntries_aroundBody26((ResourceUsageDaoJpa)args[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
