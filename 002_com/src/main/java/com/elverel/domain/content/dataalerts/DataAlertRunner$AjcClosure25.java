/*
 * Resumes the body that builds a data alert's edit URL from a view, a customized view and an int,
 * and returns that result unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure25 extends AroundClosure {
    public DataAlertRunner$AjcClosure25(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot three is unboxed with Conversions.intValue. The other slots are plain casts, and
        // the join point sits last.
        return DataAlertRunner.getEditDataAlertUrl_aroundBody24((DataAlertRunner) state[0], (IView) state[1], (ICustomizedView) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
