/*
 * Holds a pending call to ResourceUsageDaoJpa.getNameById_aroundBody60 so that around advice can
 * resume it.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

//CHECKSTYLE:OFF
public class ResourceUsageDaoJpa$AjcClosure61 extends AroundClosure { 

    public ResourceUsageDaoJpa$AjcClosure61(Object[] state) {
        super(state);
    }

    /**
     * Every value, the target included, comes from the captured state and ajc$para is ignored. The
     * name returned by the body is passed back unchanged.
     */
    public Object run(Object[] ajc$para) {
        Object ajc$this_ = state[0]; // this
        java.lang.String id = (java.lang.String)state[1]; // id
        short nameType = Conversions.shortValue(state[2]); // nameType
        org.aspectj.lang.JoinPoint ajc$tjp_0 = (org.aspectj.lang.JoinPoint)state[3];
        return ResourceUsageDaoJpa.getNameById_aroundBody60((ResourceUsageDaoJpa)ajc$this_, id, nameType, ajc$tjp_0);
    }
}
