/*
 * Resumes the body that evaluates a data alert for one user, passing the runner, user, alert,
 * date, check results and join point from the state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure15 extends AroundClosure {
    public DataAlertRunner$AjcClosure15(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body yields a primitive boolean, which booleanObject boxes because run must return
        // an Object.
        return Conversions.booleanObject(DataAlertRunner.evaluateDataAlertForUser_aroundBody14((DataAlertRunner) state[0], (IAuthenticatedUser) state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2], (Date) state[3], (DataAlertCheckResults) state[4], (JoinPoint) state[5]));
    }
}
