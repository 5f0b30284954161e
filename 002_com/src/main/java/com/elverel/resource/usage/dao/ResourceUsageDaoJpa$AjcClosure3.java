/*
 * Lets around advice resume a findEntry call through findEntry_aroundBody2, using only the
 * argument array captured at construction.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure3 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target and join point sit at state slots 0 and 5, the ints at slots 2 and 4 are
        // unboxed, and run's own array is not read.
        return ResourceUsageDaoJpa.findEntry_aroundBody2((ResourceUsageDaoJpa)state[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (ResourceType)state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
