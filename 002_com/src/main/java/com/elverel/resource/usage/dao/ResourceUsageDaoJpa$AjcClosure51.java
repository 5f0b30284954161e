/*
 * Lets around advice resume a hasEntries check over a resource type and an int, through
 * hasEntries_aroundBody50.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure51 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array, and the resource type and unboxed int come
        // from state slots 1 and 2; the boolean result is boxed.
        return Conversions.booleanObject(ResourceUsageDaoJpa.hasEntries_aroundBody50((ResourceUsageDaoJpa)args[0], (ResourceType)state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
