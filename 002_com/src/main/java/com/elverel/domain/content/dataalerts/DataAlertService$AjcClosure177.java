/*
 * Runs the owner-or-admin check body with the service, the user, a DataAlert entity from slot 2, a
 * string from slot 3 and the join point from slot 4, and returns null afterwards.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure177 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure177(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.verifyOwnerOrAdmin_aroundBody176(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (com.elverel.domain.content.dataalerts.entity.DataAlert) state[2],
                (java.lang.String) state[3], (org.aspectj.lang.JoinPoint) state[4]);

        return null;
    }
}
