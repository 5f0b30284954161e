/*
 * An around-advice closure for MentionEmailSender.send. When the instrumentation aspect proceeds,
 * run ignores its arguments and calls send_aroundBody0 with the instance, user, comment and join
 * point captured in state at those indexes, then returns null because send is void.
 */
package com.elverel.domain.mentions.notifications.messagebus;

import com.elverel.domain.commenting.IComment;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MentionEmailSender$AjcClosure1 extends AroundClosure {
    public MentionEmailSender$AjcClosure1(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] arguments) {
        Object[] state = this.state;
        MentionEmailSender.send_aroundBody0((MentionEmailSender) state[0], (IAuthenticatedUser) state[1], (IComment) state[2], (JoinPoint) state[3]);
        return null;
    }
}
