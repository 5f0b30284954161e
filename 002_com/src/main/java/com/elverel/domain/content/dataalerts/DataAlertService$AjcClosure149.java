/*
 * Runs the orphan customized view cleanup body for around advice, taking the service, user and
 * join point from the captured state array by slot.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure149 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure149(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.cleanupOrphanCustomizedViews_aroundBody148(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (org.aspectj.lang.JoinPoint) state[2]);

        // The cleanup body returns nothing, so null satisfies run's Object result.
        return null;
    }
}
