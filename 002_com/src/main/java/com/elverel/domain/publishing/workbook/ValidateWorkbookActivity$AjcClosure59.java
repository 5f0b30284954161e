/*
 * Closure for around advice that calls getMetrics_aroundBody58 with the captured activity, publish
 * parameters and join point and returns its result; it parallels AjcClosure49 but is bound to a
 * different body method.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure59 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getMetrics_aroundBody58((ValidateWorkbookActivity) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]);
    }
}
