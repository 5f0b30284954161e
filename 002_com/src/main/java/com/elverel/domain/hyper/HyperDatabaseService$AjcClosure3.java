/*
 * Wraps the body of the four-argument publishDatabase, the overload that takes a backup directory,
 * as an AspectJ AroundClosure for the structured-logging advice.
 */
package com.elverel.domain.hyper;

import java.nio.file.Path;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperDatabaseService$AjcClosure3        extends AroundClosure     {
 
    public HyperDatabaseService$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // State index four is the backup directory and index five is the join point.
        return HyperDatabaseService.publishDatabase_aroundBody2((HyperDatabaseService) state[0] , org.aspectj.runtime.internal.Conversions.intValue(state[1] ) , (Path) state[2] , (HyperDatabaseKind) state[3] , (Path) state[4] , (JoinPoint) state[5] );
    }
}
