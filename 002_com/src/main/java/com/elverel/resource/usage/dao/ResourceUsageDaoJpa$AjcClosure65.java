/*
 * Holds a pending call to ResourceUsageDaoJpa.getIdByName_aroundBody64 for around advice. The call
 * takes a second ResourceUsageDaoJpa instance alongside the target.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

//CHECKSTYLE:OFF
public class ResourceUsageDaoJpa$AjcClosure65 extends AroundClosure { 

    public ResourceUsageDaoJpa$AjcClosure65(Object[] state) {
        super(state);
    }

    /**
     * Slot order must be target, extra instance, name, nameType and join point. The body's short
     * id is boxed to Short because run returns Object.
     */
    public Object run(Object[] ajc$para) {
        Object ajc$this_ = state[0];
        com.elverel.resource.usage.dao.ResourceUsageDaoJpa ajc$aspectInstance = (com.elverel.resource.usage.dao.ResourceUsageDaoJpa)state[1];
        java.lang.String name = (java.lang.String)state[2];
        java.lang.String nameType = (java.lang.String)state[3];
        org.aspectj.lang.JoinPoint ajc$tjp_0 = (org.aspectj.lang.JoinPoint)state[4];
        return Conversions.shortObject(ResourceUsageDaoJpa.getIdByName_aroundBody64((ResourceUsageDaoJpa)ajc$this_, (ResourceUsageDaoJpa)ajc$aspectInstance, name, nameType, ajc$tjp_0));
    }
}
