/*
 * Lets around advice resume a getEntriesByResource call through getEntriesByResource_aroundBody4
 * and returns its result unchanged.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure5 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // Here the resource type comes before the int: state slot 2 holds the type and slot 3 the
        // int to unbox, while the target comes from slot 0 of run's array.
        return ResourceUsageDaoJpa.getEntriesByResource_aroundBody4((ResourceUsageDaoJpa) args[0], (ResourceHolderType)state[1], (ResourceType)state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
