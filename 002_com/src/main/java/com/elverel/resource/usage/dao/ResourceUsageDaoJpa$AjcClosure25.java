/*
 * Lets around advice resume a deleteEntry call by replaying stored arguments into
 * deleteEntry_aroundBody24 and returning its result unchanged.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure25 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target and all other values are read from stored state, leaving run's array unused;
        // slots 2 and 4 are unboxed to int.
        return ResourceUsageDaoJpa.deleteEntry_aroundBody24((ResourceUsageDaoJpa)state[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (ResourceType)state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
    }
}
