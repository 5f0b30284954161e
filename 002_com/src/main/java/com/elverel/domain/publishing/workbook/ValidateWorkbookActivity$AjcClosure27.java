/*
 * Closure for around advice that hands the captured activity, a raw List and the join point to
 * get_aroundBody26 and returns its result without conversion.
 */
package com.elverel.domain.publishing.workbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure27 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.get_aroundBody26((ValidateWorkbookActivity) state[0], (List) state[1], (JoinPoint) state[2]);
    }
}
