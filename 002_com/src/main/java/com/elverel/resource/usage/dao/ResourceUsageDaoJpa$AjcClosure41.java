/*
 * Lets around advice resume a deleteEntries call keyed by a holder type, an int and a resource
 * type, through deleteEntries_aroundBody40.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure41 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // All five values come from stored state, with the target at slot 0, so run's array is
        // unused; slot 2 is unboxed to int.
        return ResourceUsageDaoJpa.deleteEntries_aroundBody40((ResourceUsageDaoJpa)state[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (ResourceType)state[3], (JoinPoint) state[4]);
    }
}
