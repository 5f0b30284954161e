/*
 * AspectJ around closure resuming the void deleteOutdatedFlowRuns body, with all arguments read
 * from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure33 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure33(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // state[0] is the target and state[1] the Date; run's os argument is unused.
        FlowRunDaoJpa.deleteOutdatedFlowRuns_aroundBody32((FlowRunDaoJpa)state[0], (Date)state[1], (JoinPoint)state[2]);
        // Null is returned because the body is void.
        return null;
    }
}
