/*
 * Resumes the body that warns when an alert is checked late, passing the runner, alert, a boolean,
 * a date and the join point out of state.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure3 extends AroundClosure {
    public DataAlertRunner$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertRunner.warnIfAlertIsCheckedLate_aroundBody2((DataAlertRunner) state[0], (com.elverel.domain.content.dataalerts.entity.DataAlert) state[1], Conversions.booleanValue(state[2]), (Date) state[3], (JoinPoint) state[4]);
        // Null is returned because the body is void.
        return null;
    }
}
