/*
 * Runs the body that adds users to a data alert, passing two service references, the user, an int
 * unboxed from slot 3, a raw Set and the join point.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure21 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.addUsersToDataAlert_aroundBody20(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.content.dataalerts.DataAlertService) state[1],
                (com.elverel.domain.user.IAuthenticatedUser) state[2],
                org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                (java.util.Set) state[4], (org.aspectj.lang.JoinPoint) state[5]);

        // The body is void, so null is returned.
        return null;
    }
}
