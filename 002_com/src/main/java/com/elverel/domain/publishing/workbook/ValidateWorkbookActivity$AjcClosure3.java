/*
 * Closure for around advice that calls getSite_aroundBody2 with the captured activity, site
 * service, user, an int and the join point, and returns the result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ValidateWorkbookActivity$AjcClosure3 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 3 is held boxed in the Object array, so Conversions.intValue unboxes it before the
        // call.
        return ValidateWorkbookActivity.getSite_aroundBody2((ValidateWorkbookActivity) state[0], (ISiteService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
