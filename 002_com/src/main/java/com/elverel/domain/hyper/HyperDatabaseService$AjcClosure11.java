/*
 * Wraps the body of deleteDatabaseIfUnused as an AspectJ AroundClosure, so the structured-logging
 * advice can run it when it proceeds.
 */
package com.elverel.domain.hyper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperDatabaseService$AjcClosure11        extends AroundClosure     {
 
    public HyperDatabaseService$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        HyperDatabaseService.deleteDatabaseIfUnused_aroundBody10((HyperDatabaseService) state[0] , (IHyperDatabase) state[1] , (JoinPoint) state[2] );
        // The body is void, so the advice receives null.
        return null;
    }
}
