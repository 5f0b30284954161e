/*
 * Closure for around advice that calls getPublishingClientType_aroundBody34 with the captured
 * activity, publish parameters and join point, and returns its result.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure35 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getPublishingClientType_aroundBody34((ValidateWorkbookActivity) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]);
    }
}
