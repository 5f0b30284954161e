/*
 * Wraps the deleteById step of deleteFromRepository as an AspectJ AroundClosure, which Spring's
 * transaction aspect runs inside its transaction.
 */
package com.elverel.domain.hyper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperDatabaseService$AjcClosure5        extends AroundClosure     {
 
    public HyperDatabaseService$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        HyperDatabaseService.deleteFromRepository_aroundBody4((HyperDatabaseService) args[0] , (IHyperDatabase) state[1] , (JoinPoint) state[2] );
        // The body is void, so the aspect receives null.
        return null;
    }
}
