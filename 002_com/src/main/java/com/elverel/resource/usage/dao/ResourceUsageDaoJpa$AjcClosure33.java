/*
 * Lets around advice resume a deleteEntries call that takes a holder type and a collection,
 * through deleteEntries_aroundBody32.
 */
package com.elverel.resource.usage.dao;

import com.elverel.resource.usage.ResourceHolderType;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceUsageDaoJpa$AjcClosure33 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // All values, the target included, come from stored state; nothing is unboxed because no
        // parameter here is primitive.
        return ResourceUsageDaoJpa.deleteEntries_aroundBody32((ResourceUsageDaoJpa) state[0], (ResourceHolderType)state[1], (Collection)state[2], (JoinPoint) state[3]);
    }
}
