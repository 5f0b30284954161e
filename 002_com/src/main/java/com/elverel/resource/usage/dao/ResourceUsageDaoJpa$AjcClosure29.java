/*
 * Lets around advice resume a deleteEntries call for a holder type and an int, through
 * deleteEntries_aroundBody28.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure29 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // Everything is read from stored state, with the target at slot 0, so the array handed to
        // run is ignored; slot 2 is unboxed.
        return ResourceUsageDaoJpa.deleteEntries_aroundBody28((ResourceUsageDaoJpa)state[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
