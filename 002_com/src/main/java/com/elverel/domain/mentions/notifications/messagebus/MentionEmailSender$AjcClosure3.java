/*
 * An around-advice closure for MentionEmailSender.sendSingleEmail. run reads the instance, helper,
 * boxed userId, boxed commentableId and join point from state by index, unboxes the ints, calls
 * sendSingleEmail_aroundBody2, and boxes its boolean result for the aspect.
 */
package com.elverel.domain.mentions.notifications.messagebus;

import com.elverel.domain.notifications.utils.INotificationHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MentionEmailSender$AjcClosure3 extends AroundClosure {
    public MentionEmailSender$AjcClosure3(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] arguments) {
        Object[] state = this.state;
        return Conversions.booleanObject(MentionEmailSender.sendSingleEmail_aroundBody2((MentionEmailSender) state[0], (INotificationHelper) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
