/*
 * Lets around advice resume a getEntriesByResourceTypes call by replaying stored arguments into
 * getEntriesByResourceTypes_aroundBody14.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure15 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // All five values come from stored state, with the target at slot 0, so run's own array is
        // not read; slot 2 is unboxed to int.
        return ResourceUsageDaoJpa.getEntriesByResourceTypes_aroundBody14((ResourceUsageDaoJpa)state[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (Collection)state[3], (JoinPoint) state[4]);
    }
}
