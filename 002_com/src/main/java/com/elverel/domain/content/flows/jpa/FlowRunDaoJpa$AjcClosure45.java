/*
 * AspectJ around closure resuming the no-argument getAllAttachmentSosIdsWithSiteInfo body, using
 * the target stored in state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure45 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure45(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // state[0] is the target and state[1] the join point; run's os argument is not read.
        return FlowRunDaoJpa.getAllAttachmentSosIdsWithSiteInfo_aroundBody44((FlowRunDaoJpa)state[0], (JoinPoint)state[1]);
    }
}
