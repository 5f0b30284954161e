/*
 * Around closure handed to TransactionLoggerAspect by getDatedHosts; its run calls
 * getDatedHosts_aroundBody1, which wraps the query body in a Spring transaction.
 */
package com.elverel.domain.extracts.storage.extract.jpa;

import com.elverel.domain.extracts.storage.IExtractSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractSessionDaoJpa$GetDatedHostsTxClosure extends AroundClosure {
    public ExtractSessionDaoJpa$GetDatedHostsTxClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads the DAO instance, the boxed day count, the session type and the join point from
        // the captured state, unboxing the count with Conversions.intValue.
        return ExtractSessionDaoJpa.getDatedHosts_aroundBody1((ExtractSessionDaoJpa) state[0], Conversions.intValue(state[1]), (IExtractSession.SessionType) state[2], (JoinPoint) state[3]);
    }
}
