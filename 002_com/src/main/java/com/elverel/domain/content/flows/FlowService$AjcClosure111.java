/*
 * Replays the void updateEncryptionStateBasedOnVersions body for an around advice, passing it the
 * stored handler, flow and JoinPoint, and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowService$AjcClosure111 extends AroundClosure {
    public FlowService$AjcClosure111(Object[] obj) {
        super(obj);
    }

    public Object run(Object[] args) {
        Object[] obj = state;
        FlowService.updateEncryptionStateBasedOnVersions_aroundBody110((FlowService) obj[0], (FlowFileStoringHandler) obj[1],
                (Flow) obj[2], (JoinPoint) obj[3]);
        // The body returns nothing, so run returns null to meet the Object return type that
        // AroundClosure requires.
        return null;
    }
}
