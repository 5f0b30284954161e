/*
 * Lets around advice resume a hasEntries check over a holder type, an int and a collection,
 * through hasEntries_aroundBody48.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure49 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target and all arguments come from stored state, so run's array is ignored; slot 2
        // is unboxed and the boolean result is boxed.
        return Conversions.booleanObject(ResourceUsageDaoJpa.hasEntries_aroundBody48((ResourceUsageDaoJpa)state[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (Collection)state[3], (JoinPoint) state[4]));
    }
}
