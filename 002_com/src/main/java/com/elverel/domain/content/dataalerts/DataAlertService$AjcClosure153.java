/*
 * Calls the transactional batch cleanup body for orphan customized views, taking service, user,
 * raw list and join point from state slots 0 to 3 in that order.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure153 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure153(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The list is cast to the raw List type, so element types are not checked here.
        DataAlertService.cleanupOrphanCustomizedViewsTransactionalBatch_aroundBody152(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (java.util.List) state[2], (org.aspectj.lang.JoinPoint) state[3]);

        return null;
    }
}
