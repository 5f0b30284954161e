/*
 * Resumes the body that tells an alert's owner and admins the alert is suspended, casting the
 * runner, user, alert and join point from state.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure47 extends AroundClosure {
    public DataAlertRunner$AjcClosure47(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body is void, so the advice receives null.
        DataAlertRunner.notifyOwnerAndAdminsOfAlertSuspendStatus_aroundBody46((DataAlertRunner) state[0], (IAuthenticatedUser) state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2], (JoinPoint) state[3]);
        return null;
    }
}
