/*
 * Closure for around advice that, when run, calls getTwbPath_aroundBody12 with the captured
 * activity, publish parameters and join point, and returns its result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure13 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getTwbPath_aroundBody12((ValidateWorkbookActivity) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]);
    }
}
