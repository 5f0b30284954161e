/*
 * Lets around advice resume a hasEntries check over a resource type and an int, through
 * hasEntries_aroundBody52.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure53 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // All values, the target included, come from stored state, leaving run's array unused; the
        // boolean result is boxed for return.
        return Conversions.booleanObject(ResourceUsageDaoJpa.hasEntries_aroundBody52((ResourceUsageDaoJpa)state[0], (ResourceType)state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
