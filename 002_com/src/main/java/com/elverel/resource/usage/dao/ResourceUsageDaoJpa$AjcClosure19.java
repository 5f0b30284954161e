/*
 * Lets around advice resume a createEntry call and hands back its boolean outcome as an object,
 * since run must return Object.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure19 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array and the other values from state; slots 1, 3
        // and 5 are unboxed, and Conversions.booleanObject boxes the primitive result.
        return Conversions.booleanObject(ResourceUsageDaoJpa.createEntry_aroundBody18((ResourceUsageDaoJpa) args[0], Conversions.intValue(state[1]), (ResourceHolderType)state[2], Conversions.intValue(state[3]), (ResourceType)state[4], Conversions.intValue(state[5]), (String)state[6], (JoinPoint) state[7]));
    }
}
