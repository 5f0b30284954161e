/*
 * Closure for around advice on getWorkbookMetaInfoOrThrow: run reads four captured slots, with the
 * activity in both slot 0 and slot 1, and returns the body method's result.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure15 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getWorkbookMetaInfoOrThrow_aroundBody14((ValidateWorkbookActivity) state[0], (ValidateWorkbookActivity) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}
