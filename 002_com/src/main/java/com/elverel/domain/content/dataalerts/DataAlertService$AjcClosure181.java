/*
 * Runs the body that verifies user ids and emails, casting slot 2 to a raw Collection, so element
 * types are not checked at this point.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure181 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure181(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.verifyUserIdsAndEmails_aroundBody180(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (java.util.Collection) state[2],
                (org.aspectj.lang.JoinPoint) state[3]);

        // The void body gives no result, so null is returned.
        return null;
    }
}
