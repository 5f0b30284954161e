/*
 * Runs the check on whether data alerts can be processed on the user's site and boxes the boolean
 * answer into a Boolean for run's Object return.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure167 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure167(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only three slots are read: service, authenticated user and join point.
        return org.aspectj.runtime.internal.Conversions
                .booleanObject(DataAlertService
                        .dataAlertsCanBeProcessedOnUserSite_aroundBody166(
                                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                                (org.aspectj.lang.JoinPoint) state[2]));
    }
}
