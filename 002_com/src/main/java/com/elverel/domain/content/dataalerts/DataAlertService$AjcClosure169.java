/*
 * Runs the body that verifies data alerts are enabled, passing the service, user and join point
 * from state slots 0, 1 and 2.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure169 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure169(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.verifyDataAlertsEnabled_aroundBody168(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (org.aspectj.lang.JoinPoint) state[2]);

        // Null is returned because the body is void; any exception from the body propagates out of
        // run.
        return null;
    }
}
