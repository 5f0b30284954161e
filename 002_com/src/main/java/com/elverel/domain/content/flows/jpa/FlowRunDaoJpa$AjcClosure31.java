/*
 * AspectJ around closure resuming FlowRunDaoJpa's void deleteOutdatedFlowRuns body with a Date.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowRunDaoJpa$AjcClosure31 extends AroundClosure {
    public FlowRunDaoJpa$AjcClosure31(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = super.state;
        // Target comes from os[0]; the Date and join point come from state slots 1 and 2.
        FlowRunDaoJpa.deleteOutdatedFlowRuns_aroundBody30((FlowRunDaoJpa)os[0], (Date)state[1], (JoinPoint)state[2]);
        // The body is void, so null is returned.
        return null;
    }
}
