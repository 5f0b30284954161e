/*
 * Closure for around advice that calls getId_aroundBody28 with the captured activity, site and
 * join point.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.site.ISite;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ValidateWorkbookActivity$AjcClosure29 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The primitive int result is boxed by Conversions.intObject, because run must return an
        // Object.
        return Conversions.intObject(ValidateWorkbookActivity.getId_aroundBody28((ValidateWorkbookActivity) state[0], (ISite) state[1], (JoinPoint) state[2]));
    }
}
