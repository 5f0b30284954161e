/*
 * Wraps the body of the three-argument publishDatabase as an AspectJ AroundClosure, so the
 * structured-logging advice can run it when it proceeds.
 */
package com.elverel.domain.hyper;

import java.nio.file.Path;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperDatabaseService$AjcClosure1        extends AroundClosure     {
 
    public HyperDatabaseService$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The state array holds, in order, the service, the boxed site id, the file, the kind and
        // the join point.
        Object[] state = super.state;
        return HyperDatabaseService.publishDatabase_aroundBody0((HyperDatabaseService) state[0] , org.aspectj.runtime.internal.Conversions.intValue(state[1] ) , (Path) state[2] , (HyperDatabaseKind) state[3] , (JoinPoint) state[4] );
    }
}
