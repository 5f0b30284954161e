/*
 * AspectJ around closure resuming FlowRunDaoJpa's no-argument getAllAttachmentSosIdsWithSiteInfo
 * body.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure43 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure43(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Target is taken from os[0] and the join point from state[1].
        return FlowRunDaoJpa.getAllAttachmentSosIdsWithSiteInfo_aroundBody42((FlowRunDaoJpa)os[0], (JoinPoint)state[1]);
    }
}
