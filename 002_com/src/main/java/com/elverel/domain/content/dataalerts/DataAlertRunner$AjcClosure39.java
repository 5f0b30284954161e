/*
 * Resumes another update-entry-for-user body, taking an int, an Integer, a boolean, a date and the
 * join point from state slots one to five.
 */
package com.elverel.domain.content.dataalerts;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure39 extends AroundClosure {
    public DataAlertRunner$AjcClosure39(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object state[] = this.state;
        DataAlertRunner.updateEntryForUser_aroundBody38((DataAlertRunner)args[0], Conversions.intValue(state[1]), (Integer)state[2], Conversions.booleanValue(state[3]), (Date)state[4], (JoinPoint)state[5]);
        // The body is void, so null is returned.
        return null;
    }
}
