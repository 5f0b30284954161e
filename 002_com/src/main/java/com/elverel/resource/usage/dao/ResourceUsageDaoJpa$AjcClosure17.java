/*
 * Lets around advice resume a findEntry call by replaying a stored seven-slot array into
 * findEntry_aroundBody16.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure17 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 are both cast to ResourceUsageDaoJpa and passed as the first two
        // arguments, and slots 3 and 5 are unboxed to int; run's own array is not read.
        return ResourceUsageDaoJpa.findEntry_aroundBody16((ResourceUsageDaoJpa) state[0], (ResourceUsageDaoJpa) state[1], (ResourceHolderType)state[2], Conversions.intValue(state[3]), (ResourceType)state[4], Conversions.intValue(state[5]), (JoinPoint) state[6]);
    }
}
