/*
 * Runs the body that enables data alerts for sites, casting slots 0 to 3 to service, user, raw
 * list and join point, and returns null because the body is void.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure161 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure161(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.enableDataAlertsForSites_aroundBody160(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (java.util.List) state[2], (org.aspectj.lang.JoinPoint) state[3]);

        return null;
    }
}
