/*
 * Lets around advice resume a getEntriesByResourceType call by replaying the array stored at
 * construction into getEntriesByResourceType_aroundBody10.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure11 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // Every value, the target included, is read from stored state, so the array passed to run
        // is ignored; slot 2 is unboxed to int before the call.
        return ResourceUsageDaoJpa.getEntriesByResourceType_aroundBody10((ResourceUsageDaoJpa)state[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (ResourceType)state[3], (JoinPoint) state[4]);
    }
}
