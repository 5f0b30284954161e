/*
 * Resumes an update-entry-for-user body for around advice, unpacking seven state slots: the first
 * two are both cast to the runner type, then an int, an Integer, a boolean, a date and the join
 * point.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure13 extends AroundClosure {
    public DataAlertRunner$AjcClosure13(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertRunner.updateEntryForUser_aroundBody12((DataAlertRunner) state[0], (DataAlertRunner) state[1], Conversions.intValue(state[2]), (Integer) state[3], Conversions.booleanValue(state[4]), (Date) state[5], (JoinPoint) state[6]);
        // The body is void, so null is the result handed back to the advice.
        return null;
    }
}
