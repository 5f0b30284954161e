/*
 * Lets around advice resume a getEntriesByResourceTypes call by replaying stored arguments into
 * getEntriesByResourceTypes_aroundBody12.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure13 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target is read from slot 0 of run's own array, while the holder type, the unboxed
        // int, the collection and the join point come from stored state.
        return ResourceUsageDaoJpa.getEntriesByResourceTypes_aroundBody12((ResourceUsageDaoJpa) args[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (Collection)state[3], (JoinPoint) state[4]);
    }
}
