/*
 * Holds a pending call to ResourceUsageDaoJpa.getNameById_aroundBody58 so that around advice can
 * resume it later.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

//CHECKSTYLE:OFF
public class ResourceUsageDaoJpa$AjcClosure59 extends AroundClosure { 

    public ResourceUsageDaoJpa$AjcClosure59(Object[] state) {
        super(state);
    }

    /**
     * The target comes from ajc$para[0], the array handed to run, rather than from state, so
     * callers must put it there. nameType is unboxed from state slot 2 into a short.
     */
    public Object run(Object[] ajc$para) {
        Object ajc$this_ = ajc$para[0];
        java.lang.String id = (java.lang.String)state[1];
        short nameType = Conversions.shortValue(state[2]);
        org.aspectj.lang.JoinPoint ajc$tjp_0 = (org.aspectj.lang.JoinPoint)state[3];
        return ResourceUsageDaoJpa.getNameById_aroundBody58((ResourceUsageDaoJpa)ajc$this_, id, nameType, ajc$tjp_0);
    }
}
