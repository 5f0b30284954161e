/*
 * Resumes the body that notifies an alert's owner of its status, taking the runner, user, alert, a
 * boolean and the join point from the state array.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure19 extends AroundClosure {
    public DataAlertRunner$AjcClosure19(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.booleanValue unboxes slot three. The void body leaves run returning null.
        DataAlertRunner.notifyOwnerOfAlertStatus_aroundBody18((DataAlertRunner) state[0], (IAuthenticatedUser) state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
