/*
 * Around closure handed to TransactionLoggerAspect by findBySession; its run calls
 * findBySession_aroundBody1, which opens the Spring transaction around the query body.
 */
package com.elverel.domain.extracts.storage.extract.jpa;

import com.elverel.domain.extracts.storage.IExtractSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionDaoJpa$FindBySessionTxClosure extends AroundClosure {
    public ExtractSessionDaoJpa$FindBySessionTxClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value, including the DAO instance, is read from the captured state array, in the
        // order {this, guid, worker, type, joinPoint}.
        return ExtractSessionDaoJpa.findBySession_aroundBody1((ExtractSessionDaoJpa) state[0], (String) state[1], (String) state[2], (IExtractSession.SessionType) state[3], (JoinPoint) state[4]);
    }
}
