/*
 * Closure for around advice that passes the captured activity, publish parameters and join point
 * to getViewParamsList_aroundBody54 and returns its result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure55 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getViewParamsList_aroundBody54((ValidateWorkbookActivity) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]);
    }
}
