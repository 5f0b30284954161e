/*
 * Resumes the check of whether an alert is user-specific and for all recipients, using the runner,
 * check results, an int and the join point from state.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure7 extends AroundClosure
{

        public Object run(Object[] args)
        {
            Object state[] = this.state;
            // The primitive boolean result is boxed with booleanObject to fit run's Object return
            // type.
            return Conversions.booleanObject(DataAlertRunner.isAlertUserSpecificAndForAllRecipients_aroundBody6((DataAlertRunner)state[0], (DataAlertCheckResults)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
        }

        public DataAlertRunner$AjcClosure7(Object state[])
        {
            super(state);
        }
}
