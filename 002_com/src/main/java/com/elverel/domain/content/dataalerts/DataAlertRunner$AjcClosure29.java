/*
 * Resumes a second update-entry-for-user body with the same seven-slot layout as closure 13: two
 * runner slots, an int, an Integer, a boolean, a date and the join point.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure29 extends AroundClosure {
    public DataAlertRunner$AjcClosure29(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertRunner.updateEntryForUser_aroundBody28((DataAlertRunner) state[0], (DataAlertRunner) state[1], Conversions.intValue(state[2]), (Integer) state[3], Conversions.booleanValue(state[4]), (Date) state[5], (JoinPoint) state[6]);
        // The body returns nothing, so run gives null back to the advice.
        return null;
    }
}
