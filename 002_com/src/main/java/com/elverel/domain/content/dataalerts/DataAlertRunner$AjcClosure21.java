/*
 * Resumes the customized-view lookup by casting the runner, user, an Integer and the join point
 * out of state, and returns the body's result as is.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure21 extends AroundClosure {
    public DataAlertRunner$AjcClosure21(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The Integer slot is cast rather than unboxed, so a null there passes through to the
        // body.
        return DataAlertRunner.getCustomizedView_aroundBody20((DataAlertRunner) state[0], (IAuthenticatedUser) state[1], (Integer) state[2], (JoinPoint) state[3]);
    }
}
