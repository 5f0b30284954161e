/*
 * Wraps the DAO createEntry call made by createDatabaseWithBackup as an AspectJ AroundClosure,
 * which the transaction-logging advice runs when it proceeds.
 */
package com.elverel.domain.hyper;

import com.elverel.domain.hyper.jpa.HyperDatabaseDaoJpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperDatabaseService$AjcClosure15        extends AroundClosure     {
 
    public HyperDatabaseService$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The boxed site id and size are unboxed back to int and long, so the state order must
        // match the array that createDatabaseWithBackup builds.
        return HyperDatabaseService.createEntry_aroundBody14((HyperDatabaseService) state[0] , (HyperDatabaseDaoJpa) state[1] , org.aspectj.runtime.internal.Conversions.intValue(state[2] ) , (HyperDatabaseKind) state[3] , (String) state[4] , org.aspectj.runtime.internal.Conversions.longValue(state[5] ) , (JoinPoint) state[6] );
    }
}
