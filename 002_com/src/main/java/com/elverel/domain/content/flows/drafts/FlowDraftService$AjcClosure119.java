/*
 * Closure for runEncryptionAction whose state carries two FlowDraftService references, the first
 * as receiver and the second as an ordinary argument. A user, an int, an encryption state and the
 * join point follow them.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure119 extends AroundClosure {

    public FlowDraftService$AjcClosure119(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The boolean result is boxed so it can leave through run's Object return. Index three is
        // unboxed to a primitive int, and the arguments given to run are not read.
        return Conversions.booleanObject(FlowDraftService.runEncryptionAction_aroundBody118((FlowDraftService) state[0],
                (FlowDraftService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]),
                (ExtractEncryptionState) state[4], (JoinPoint) state[5]));
    }
}
