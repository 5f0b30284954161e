/*
 * Holds a pending lookup of entries by holder type, resource type and resource id through
 * ResourceUsageDaoJpa.getEntriesByResource_aroundBody6, for around advice to resume.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

//CHECKSTYLE:OFF
public class ResourceUsageDaoJpa$AjcClosure7 extends AroundClosure { 

    public ResourceUsageDaoJpa$AjcClosure7(Object[] state) {
        super(state);
    }

    /**
     * Slots 1 and 2 hold the two enum types and slot 3 the boxed resId, which is unboxed to an
     * int. The body's result is returned as is.
     */
    public Object run(Object[] ajc$para) {
        Object ajc$this_ = state[0];
        com.elverel.resource.usage.ResourceHolderType resHolderType = (com.elverel.resource.usage.ResourceHolderType)state[1];
        com.elverel.resource.usage.ResourceType resType = (com.elverel.resource.usage.ResourceType)state[2];
        int resId = Conversions.intValue(state[3]);
        org.aspectj.lang.JoinPoint ajc$tjp_0 = (org.aspectj.lang.JoinPoint)state[4];
        return ResourceUsageDaoJpa.getEntriesByResource_aroundBody6((ResourceUsageDaoJpa)ajc$this_, resHolderType, resType, resId, ajc$tjp_0);
    }
}
