/*
 * Closure that runs the runEncryptionAction body when around advice proceeds. It takes the
 * receiver, a second FlowDraftService, a user, an int, an encryption state and the join point from
 * state.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure125 extends AroundClosure {

    public FlowDraftService$AjcClosure125(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The int at index three is unboxed and the boolean result is boxed, since run deals only
        // in Object. The arguments given to run are not read.
        return Conversions.booleanObject(FlowDraftService.runEncryptionAction_aroundBody124((FlowDraftService) state[0],
                (FlowDraftService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]),
                (ExtractEncryptionState) state[4], (JoinPoint) state[5]));
    }
}
