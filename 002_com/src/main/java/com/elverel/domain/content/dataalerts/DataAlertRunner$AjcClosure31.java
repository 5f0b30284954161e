/*
 * Resumes the body that emails a user about an alert, casting the runner, user, alert, check
 * results and join point from the five state slots.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure31 extends AroundClosure {
    public DataAlertRunner$AjcClosure31(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertRunner.notifyUserViaEmail_aroundBody30((DataAlertRunner) state[0], (IAuthenticatedUser) state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2], (DataAlertCheckResults) state[3], (JoinPoint) state[4]);
        // The body is void, so null is the advice result.
        return null;
    }
}
