/*
 * Runs the system process user check body, passing service, user, a string and the join point from
 * slots 0 to 3; the body is void, so run returns null.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure179 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure179(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.verifySystemProcessUser_aroundBody178(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (java.lang.String) state[2], (org.aspectj.lang.JoinPoint) state[3]);

        return null;
    }
}
