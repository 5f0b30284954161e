/*
 * Resumes the lookup of a user's entry, taking the runner, an int, an Integer and the join point
 * from state, and returns what the body finds.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure35 extends AroundClosure {
    public DataAlertRunner$AjcClosure35(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot one is unboxed, while slot two stays a possibly null Integer.
        return DataAlertRunner.findEntryForUser_aroundBody34((DataAlertRunner) state[0], Conversions.intValue(state[1]), (Integer) state[2], (JoinPoint) state[3]);
    }
}
