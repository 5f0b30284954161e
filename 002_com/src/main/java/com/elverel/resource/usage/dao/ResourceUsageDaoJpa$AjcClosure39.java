/*
 * Lets around advice resume a deleteEntries call keyed by a holder type, an int and a resource
 * type, through deleteEntries_aroundBody38.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure39 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array and the rest from state; slot 2 is unboxed
        // to int, and the join point sits last at slot 4.
        return ResourceUsageDaoJpa.deleteEntries_aroundBody38((ResourceUsageDaoJpa) args[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (ResourceType)state[3], (JoinPoint) state[4]);
    }
}
