/*
 * Calls the transactional batch cleanup body for orphan customized views from around advice; the
 * service comes from the array given to run, while user, list and join point come from the
 * captured state.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure151 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure151(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.cleanupOrphanCustomizedViewsTransactionalBatch_aroundBody150(
                (com.elverel.domain.content.dataalerts.DataAlertService) args[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (java.util.List) state[2], (org.aspectj.lang.JoinPoint) state[3]);

        // The batch body is void, hence the null result.
        return null;
    }
}
