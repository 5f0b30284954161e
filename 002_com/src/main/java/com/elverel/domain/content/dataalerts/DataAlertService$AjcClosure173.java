/*
 * Runs the body that checks whether a user may manage an alert, unboxing slots 2 and 3 to int and
 * passing the join point from slot 4.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure173 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure173(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.verifyUserCanManageAlert_aroundBody172(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                org.aspectj.runtime.internal.Conversions.intValue(state[2]),
                org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                (org.aspectj.lang.JoinPoint) state[4]);

        // Null is returned since the body is void; exceptions from the body propagate out of run.
        return null;
    }
}
