/*
 * Wraps a pending call to ResourceUsageDaoJpa.getIdByName_aroundBody56 as an AspectJ around
 * closure. Advice can then resume the call later from the values captured in its state array.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

//CHECKSTYLE:OFF
public class ResourceUsageDaoJpa$AjcClosure57 extends AroundClosure { 

    /**
     * AroundClosure keeps this array as state, so its slot order must match the casts in run.
     */
    public ResourceUsageDaoJpa$AjcClosure57(Object[] state) {
        super(state);
    }

    /**
     * Reads target, name, nameType and join point from state slots 0 to 3 and ignores ajc$para.
     * The short id is boxed to Short to fit the Object return.
     */
    public Object run(Object[] ajc$para) {
        Object ajc$this_ = state[0];
        java.lang.String name = (java.lang.String)state[1];
        java.lang.String nameType = (java.lang.String)state[2];
        org.aspectj.lang.JoinPoint ajc$tjp_0 = (org.aspectj.lang.JoinPoint)state[3];
        return Conversions.shortObject(ResourceUsageDaoJpa.getIdByName_aroundBody56((ResourceUsageDaoJpa)ajc$this_, name, nameType, ajc$tjp_0));
    }
}
