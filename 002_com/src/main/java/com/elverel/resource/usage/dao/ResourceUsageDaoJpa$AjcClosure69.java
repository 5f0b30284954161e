/*
 * Holds a pending call to ResourceUsageDaoJpa.getNameById_aroundBody68 for around advice, with a
 * second ResourceUsageDaoJpa instance beside the target.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

//CHECKSTYLE:OFF
public class ResourceUsageDaoJpa$AjcClosure69 extends AroundClosure { 

    public ResourceUsageDaoJpa$AjcClosure69(Object[] state) {
        super(state);
    }

    /**
     * All five values come from state and none from ajc$para. nameType in slot 3 is unboxed to a
     * short before the body is called.
     */
    public Object run(Object[] ajc$para) {
        Object ajc$this_ = state[0];
        com.elverel.resource.usage.dao.ResourceUsageDaoJpa ajc$aspectInstance = (com.elverel.resource.usage.dao.ResourceUsageDaoJpa)state[1];
        java.lang.String id = (java.lang.String)state[2];
        short nameType = Conversions.shortValue(state[3]);
        org.aspectj.lang.JoinPoint ajc$tjp_0 = (org.aspectj.lang.JoinPoint)state[4];
        return ResourceUsageDaoJpa.getNameById_aroundBody68((ResourceUsageDaoJpa)ajc$this_, (ResourceUsageDaoJpa)ajc$aspectInstance, id, nameType, ajc$tjp_0);
    }
}
