/*
 * Closure that calls the runEncryptionAction body on proceed. It passes the receiver, a second
 * service, a user, an int, an encryption state and the join point read from captured state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure131 extends AroundClosure {

    public FlowDraftService$AjcClosure131(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only index three needs unboxing. The boolean result is boxed, and the array passed to
        // run is not consulted.
        return Conversions.booleanObject(FlowDraftService.runEncryptionAction_aroundBody130((FlowDraftService) state[0],
                (FlowDraftService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]),
                (ExtractEncryptionState) state[4], (JoinPoint) state[5]));
    }
}
