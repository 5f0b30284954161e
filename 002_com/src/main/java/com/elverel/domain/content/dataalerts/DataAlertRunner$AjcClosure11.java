/*
 * Carries the arguments of the body that enqueues a data alert check for a user, so around advice
 * can resume it through run.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure11 extends AroundClosure {
    public DataAlertRunner$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The slots are the runner, a boolean, the alert, an int and the join point. Conversions
        // unboxes the boolean and the int.
        DataAlertRunner.enqueueCheckDataAlertForUser_aroundBody10((DataAlertRunner) state[0], Conversions.booleanValue(state[1]), (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
