/*
 * Resumes a six-slot update-entry-for-user body: the runner, an int, an Integer, a boolean, a date
 * and the join point. Unlike closures 13 and 29, it has no second runner slot.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure37 extends AroundClosure {
    public DataAlertRunner$AjcClosure37(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertRunner.updateEntryForUser_aroundBody36((DataAlertRunner) state[0], Conversions.intValue(state[1]), (Integer) state[2], Conversions.booleanValue(state[3]), (Date) state[4], (JoinPoint) state[5]);
        // Null stands in for the void body's result.
        return null;
    }
}
