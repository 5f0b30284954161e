/*
 * Lets around advice resume a deleteEntry call by replaying stored arguments into
 * deleteEntry_aroundBody22 and returning its result unchanged.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure23 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array; the holder type, the two unboxed ints at
        // slots 2 and 4, the resource type and the join point come from state.
        return ResourceUsageDaoJpa.deleteEntry_aroundBody22((ResourceUsageDaoJpa)args[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (ResourceType)state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
