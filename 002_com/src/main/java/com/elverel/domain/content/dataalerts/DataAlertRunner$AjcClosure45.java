/*
 * Resumes the factory for a subscriber iterable, passing two ints, a recipient DAO and the join
 * point, and returns the body's result.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.dataalerts.dao.IDataAlertsRecipientDao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure45 extends AroundClosure {
    public DataAlertRunner$AjcClosure45(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // No runner instance is passed here, so slot zero holds the first int rather than the
        // runner as in the other closures.
        return DataAlertRunner.newDataAlertSubscriberIterable_aroundBody44(Conversions.intValue(state[0]), Conversions.intValue(state[1]), (IDataAlertsRecipientDao) state[2], (JoinPoint) state[3]);
    }
}
