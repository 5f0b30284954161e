/*
 * Closure for around advice that passes the captured activity, publish parameters and join point
 * to getWorkbookName_aroundBody30 and returns its result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure31 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getWorkbookName_aroundBody30((ValidateWorkbookActivity) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]);
    }
}
