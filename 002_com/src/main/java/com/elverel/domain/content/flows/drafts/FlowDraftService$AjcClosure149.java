/*
 * Closure behind around advice on canPerformEncryptionAction. Run calls the static body with a
 * user, an int and the join point and returns its boolean.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDraftService$AjcClosure149 extends AroundClosure {

    public FlowDraftService$AjcClosure149(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is read from run's args[0], while the user and the unboxed int come from
        // state. The result is boxed as a Boolean.
        return Conversions.booleanObject(FlowDraftService.canPerformEncryptionAction_aroundBody148((FlowDraftService) args[0],
                (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
