/*
 * Wraps the deleteFromRepository call made from deleteDatabaseIfUnused as an AspectJ
 * AroundClosure, so the transaction-logging advice runs around that call.
 */
package com.elverel.domain.hyper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperDatabaseService$AjcClosure9        extends AroundClosure     {
 
    public HyperDatabaseService$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service appears twice, as caller and as call target; the method runs on the target.
        HyperDatabaseService.deleteFromRepository_aroundBody8((HyperDatabaseService) state[0] , (HyperDatabaseService) state[1] , (IHyperDatabase) state[2] , (JoinPoint) state[3] );
        return null;
    }
}
