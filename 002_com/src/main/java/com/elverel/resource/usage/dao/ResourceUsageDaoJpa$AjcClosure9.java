/*
 * Holds a pending lookup of entries for one holder and resource type through
 * ResourceUsageDaoJpa.getEntriesByResourceType_aroundBody8, for around advice.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

//CHECKSTYLE:OFF
public class ResourceUsageDaoJpa$AjcClosure9 extends AroundClosure { 

    public ResourceUsageDaoJpa$AjcClosure9(Object[] state) {
        super(state);
    }

    /**
     * The target comes from ajc$para[0], not state, so callers must supply it there. resHolderId
     * is unboxed from state slot 2 to an int.
     */
    public Object run(Object[] ajc$para) {
        Object ajc$this_ = ajc$para[0];
        com.elverel.resource.usage.ResourceHolderType resHolderType = (com.elverel.resource.usage.ResourceHolderType)state[1];
        int resHolderId = Conversions.intValue(state[2]);
        com.elverel.resource.usage.ResourceType type = (com.elverel.resource.usage.ResourceType)state[3];
        org.aspectj.lang.JoinPoint ajc$tjp_0 = (org.aspectj.lang.JoinPoint)state[4];
        return ResourceUsageDaoJpa.getEntriesByResourceType_aroundBody8((ResourceUsageDaoJpa)ajc$this_, resHolderType, resHolderId, type, ajc$tjp_0);
    }
}
