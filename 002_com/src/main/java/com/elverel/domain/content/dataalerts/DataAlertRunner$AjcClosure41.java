/*
 * Resumes one more update-entry-for-user body with the six-slot layout of runner, int, Integer,
 * boolean, date and join point, and returns null because the body is void.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure41 extends AroundClosure {
    public DataAlertRunner$AjcClosure41(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions unboxes slots one and three; a null in either becomes 0 or false.
        DataAlertRunner.updateEntryForUser_aroundBody40((DataAlertRunner) state[0], Conversions.intValue(state[1]), (Integer) state[2], Conversions.booleanValue(state[3]), (Date) state[4], (JoinPoint) state[5]);
        return null;
    }
}
