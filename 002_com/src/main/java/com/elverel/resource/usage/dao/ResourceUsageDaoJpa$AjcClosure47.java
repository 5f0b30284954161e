/*
 * Lets around advice resume a hasEntries check over a holder type, an int and a collection, and
 * returns the boolean answer boxed as an object.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure47 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array and the other values from state;
        // Conversions.booleanObject boxes the primitive result for run's Object return type.
        return Conversions.booleanObject(ResourceUsageDaoJpa.hasEntries_aroundBody46((ResourceUsageDaoJpa)args[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (Collection)state[3], (JoinPoint) state[4]));
    }
}
