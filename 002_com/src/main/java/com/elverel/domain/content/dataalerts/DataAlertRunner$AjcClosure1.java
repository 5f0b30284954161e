/*
 * Lets AspectJ around advice resume the check-data-alert body. The constructor keeps the captured
 * arguments in the closure's state array, and run unpacks them and returns the body's result
 * unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.asyncjobs.IJobProgressHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure1 extends AroundClosure {
    public DataAlertRunner$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The slots must hold the runner, a boolean, the alert, an int, the progress handler and
        // the join point, in that order. A slot of the wrong type throws ClassCastException.
        return DataAlertRunner.checkDataAlert_aroundBody0((DataAlertRunner) state[0], Conversions.booleanValue(state[1]), (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2], Conversions.intValue(state[3]), (IJobProgressHandler) state[4], (JoinPoint) state[5]);
    }
}
