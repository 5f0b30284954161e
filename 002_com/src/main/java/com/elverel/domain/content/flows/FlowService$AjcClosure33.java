/*
 * Resumes creating revision metadata for a flow, passing a FlowFileStoringHandler and the Flow to
 * FlowService's static body method.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure33 extends AroundClosure {
    public FlowService$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 must be a FlowFileStoringHandler and slot 2 a Flow, or the cast fails before any
        // work is done.
        FlowService.createRevisionMetadata_aroundBody32((FlowService) state[0], (FlowFileStoringHandler) state[1], (Flow) state[2], (JoinPoint) state[3]);
        return null;
    }
}
