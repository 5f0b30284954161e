/*
 * Wraps the execution body of deleteFromRepository for the transaction-logging advice; running
 * this closure enters Spring's transaction aspect.
 */
package com.elverel.domain.hyper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperDatabaseService$AjcClosure7        extends AroundClosure     {
 
    public HyperDatabaseService$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        HyperDatabaseService.deleteFromRepository_aroundBody6((HyperDatabaseService) state[0] , (IHyperDatabase) state[1] , (JoinPoint) state[2] );
        // The body is void, so the advice receives null.
        return null;
    }
}
