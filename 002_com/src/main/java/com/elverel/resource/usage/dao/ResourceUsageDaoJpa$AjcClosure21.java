/*
 * Lets around advice resume a createEntry call through createEntry_aroundBody20 and returns the
 * boolean result boxed to fit run's Object signature.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure21 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // All eight values, the target and join point included, come from stored state; the ints
        // at slots 1, 3 and 5 are unboxed before the call.
        return Conversions.booleanObject(ResourceUsageDaoJpa.createEntry_aroundBody20((ResourceUsageDaoJpa)state[0], Conversions.intValue(state[1]), (ResourceHolderType)state[2], Conversions.intValue(state[3]), (ResourceType)state[4], Conversions.intValue(state[5]), (String) state[6], (JoinPoint) state[7]));
    }
}
