/*
 * Resumes the notification-mail body by casting the runner, user, notification helper and join
 * point from the four state slots.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure23 extends AroundClosure {
    public DataAlertRunner$AjcClosure23(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every argument is a reference type, so no Conversions call is needed. The void body
        // makes run return null.
        DataAlertRunner.sendNotificationMail_aroundBody22((DataAlertRunner) state[0], (IAuthenticatedUser) state[1], (INotificationHelper) state[2], (JoinPoint) state[3]);
        return null;
    }
}
