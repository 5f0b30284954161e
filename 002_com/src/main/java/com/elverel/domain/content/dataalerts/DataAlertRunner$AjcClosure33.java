/*
 * Resumes the body that computes a can-send-after value from a date and an int, and returns its
 * result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure33 extends AroundClosure {
    public DataAlertRunner$AjcClosure33(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The slots are the runner, a date, an int and the join point. Only the int is unboxed.
        return DataAlertRunner.getCanSendAfter_aroundBody32((DataAlertRunner) state[0], (Date) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
