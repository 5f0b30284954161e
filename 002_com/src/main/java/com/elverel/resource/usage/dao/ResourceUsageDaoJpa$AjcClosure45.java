/*
 * Lets around advice resume a deleteEntries call keyed by a holder type, an int and a collection,
 * through deleteEntries_aroundBody44.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure45 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // Every value, the target included, is read from stored state, so run's array is not
        // consulted; slot 2 is unboxed to int.
        return ResourceUsageDaoJpa.deleteEntries_aroundBody44((ResourceUsageDaoJpa) state[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (Collection)state[3], (JoinPoint) state[4]);
    }
}
