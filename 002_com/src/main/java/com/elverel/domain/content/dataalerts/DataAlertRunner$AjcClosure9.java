/*
 * Resumes the elapsed-time logging body, passing the runner, alert, a long, an int and the join
 * point from state.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure9 extends AroundClosure
{

        public Object run(Object[] args)
        {
            Object state[] = this.state;
            // Slot two goes through longValue and slot three through intValue, so each numeric
            // slot keeps its own width.
            DataAlertRunner.logElapsedTime_aroundBody8((DataAlertRunner)state[0], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[1], Conversions.longValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
            // The body is void, so null is returned.
            return null;
        }

        public DataAlertRunner$AjcClosure9(Object state[])
        {
            super(state);
        }
}
