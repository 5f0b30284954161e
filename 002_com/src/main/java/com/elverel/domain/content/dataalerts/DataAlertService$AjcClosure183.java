/*
 * Runs the body that looks up an individual data alert from the string in slot 2 and returns its
 * result as is, with service, user and join point in slots 0, 1 and 3.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure183 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure183(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return DataAlertService.getIndividualDataAlert_aroundBody182(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (java.lang.String) state[2], (org.aspectj.lang.JoinPoint) state[3]);

    }
}
