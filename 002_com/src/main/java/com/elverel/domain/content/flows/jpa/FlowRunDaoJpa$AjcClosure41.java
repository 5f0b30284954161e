/*
 * AspectJ around closure resuming the no-argument getAllAttachmentSosIds body with the target held
 * in state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure41 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure41(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // state[0] supplies the target and state[1] the join point; os is unused.
        return FlowRunDaoJpa.getAllAttachmentSosIds_aroundBody40((FlowRunDaoJpa)state[0], (JoinPoint)state[1]);
    }
}
