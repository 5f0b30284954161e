/*
 * Holds a pending call to ResourceUsageDaoJpa.getNameById_aroundBody66 for around advice, carrying
 * a second ResourceUsageDaoJpa instance.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

//CHECKSTYLE:OFF
public class ResourceUsageDaoJpa$AjcClosure67 extends AroundClosure { 

    public ResourceUsageDaoJpa$AjcClosure67(Object[] state) {
        super(state);
    }

    /**
     * Reads target, extra instance, id, nameType and join point from state slots 0 to 4. nameType
     * is unboxed to a short, and the name result is returned unchanged.
     */
    public Object run(Object[] ajc$para) {
        Object ajc$this_ = state[0];
        com.elverel.resource.usage.dao.ResourceUsageDaoJpa ajc$aspectInstance = (com.elverel.resource.usage.dao.ResourceUsageDaoJpa)state[1];
        java.lang.String id = (java.lang.String)state[2];
        short nameType = Conversions.shortValue(state[3]);
        org.aspectj.lang.JoinPoint ajc$tjp_0 = (org.aspectj.lang.JoinPoint)state[4];
        return ResourceUsageDaoJpa.getNameById_aroundBody66((ResourceUsageDaoJpa)ajc$this_, (ResourceUsageDaoJpa)ajc$aspectInstance, id, nameType, ajc$tjp_0);
    }
}
