/*
 * Wraps the DAO findByName call as an AspectJ AroundClosure, so the transaction-logging advice can
 * perform the call when it proceeds.
 */
package com.elverel.domain.hyper;

import com.elverel.domain.hyper.jpa.HyperDatabaseDaoJpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class HyperDatabaseService$AjcClosure13        extends AroundClosure     {
 
    public HyperDatabaseService$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The state holds the service, DAO, name and join point; the entity, or null, goes back to
        // findByName.
        return HyperDatabaseService.findByName_aroundBody12((HyperDatabaseService) state[0] , (HyperDatabaseDaoJpa) state[1] , (String) state[2] , (JoinPoint) state[3] );
    }
}
