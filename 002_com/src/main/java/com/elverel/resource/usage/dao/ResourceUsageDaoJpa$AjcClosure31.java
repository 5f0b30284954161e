/*
 * Lets around advice resume a deleteEntries call that takes a holder type and a collection,
 * through deleteEntries_aroundBody30.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceUsageDaoJpa$AjcClosure31 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // Only the target comes from slot 0 of run's array; no value here is primitive, so nothing
        // needs unboxing.
        return ResourceUsageDaoJpa.deleteEntries_aroundBody30((ResourceUsageDaoJpa) args[0], (ResourceHolderType)state[1], (Collection)state[2], (JoinPoint) state[3]);
    }
}
