/*
 * Closure for around advice that passes the captured activity, a Metrics object, a Boolean and the
 * join point to setNew_aroundBody50, and returns null because that method is void.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.publishing.Metrics;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure51 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ValidateWorkbookActivity.setNew_aroundBody50((ValidateWorkbookActivity) state[0], (Metrics) state[1], (Boolean) state[2], (JoinPoint) state[3]);
        return null;
    }
}
