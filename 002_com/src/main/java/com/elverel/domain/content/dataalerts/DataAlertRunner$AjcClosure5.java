/*
 * Resumes the body that enqueues checks for an alert's remaining subscribers, unpacking the
 * runner, alert, a boolean, the subscriber iterable, an int and the join point from six state
 * slots.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure5 extends AroundClosure
{

        public Object run(Object[] args)
        {
            Object state[] = this.state;
            // The iterable slot is a raw Iterable cast, so its element type is not checked here.
            DataAlertRunner.enqueueCheckDataAlertForAllRemainingSubscribers_aroundBody4((DataAlertRunner)state[0], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[1], Conversions.booleanValue(state[2]), (Iterable)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
            // The body is void, hence null.
            return null;
        }

        public DataAlertRunner$AjcClosure5(Object state[])
        {
            super(state);
        }
}
