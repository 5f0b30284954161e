/*
 * Lets around advice resume a deleteEntries call keyed by a holder type, an int and a collection,
 * through deleteEntries_aroundBody42.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure43 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array; the holder type, the unboxed int, the
        // collection and the join point come from state slots 1 to 4.
        return ResourceUsageDaoJpa.deleteEntries_aroundBody42((ResourceUsageDaoJpa) args[0], (ResourceHolderType)state[1], Conversions.intValue(state[2]), (Collection)state[3], (JoinPoint) state[4]);
    }
}
