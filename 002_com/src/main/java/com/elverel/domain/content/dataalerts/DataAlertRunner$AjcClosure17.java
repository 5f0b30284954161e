/*
 * Resumes the skip-evaluation check for a user and an alert, taking the runner, user, alert and
 * join point from state slots zero to three.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure17 extends AroundClosure {
    public DataAlertRunner$AjcClosure17(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Boxes the primitive boolean result so the advice can return it as an Object.
        return Conversions.booleanObject(DataAlertRunner.shouldSkipEvaluation_aroundBody16((DataAlertRunner) state[0], (IAuthenticatedUser) state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2], (JoinPoint) state[3]));
    }
}
