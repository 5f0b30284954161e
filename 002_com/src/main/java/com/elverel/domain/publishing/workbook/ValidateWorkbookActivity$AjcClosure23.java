/*
 * Closure for around advice that passes the captured activity, a raw List and the join point to
 * build_aroundBody22 and returns whatever that method builds.
 */
package com.elverel.domain.publishing.workbook;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure23 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.build_aroundBody22((ValidateWorkbookActivity) state[0], (List) state[1], (JoinPoint) state[2]);
    }
}
