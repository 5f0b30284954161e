/*
 * Lets around advice resume a findEntry call: the constructor stores the argument array as closure
 * state, and run replays it into findEntry_aroundBody0.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure1 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of the array passed to run, and the rest comes from stored
        // state; slots 2 and 4 are unboxed to int.
        return ResourceUsageDaoJpa.findEntry_aroundBody0((ResourceUsageDaoJpa) args[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (ResourceType)state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
