/*
 * Around closure that runs the query body of findBySession: run passes the DAO instance and the
 * packed guid, worker name, session type and join point to findBySession_aroundBody0.
 */
package com.elverel.domain.extracts.storage.extract.jpa;

import com.elverel.domain.extracts.storage.IExtractSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionDaoJpa$FindBySessionBodyClosure extends AroundClosure {
    public ExtractSessionDaoJpa$FindBySessionBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The DAO instance is read from the args given to run, and the other values from the
        // captured state in the order they were packed.
        return ExtractSessionDaoJpa.findBySession_aroundBody0((ExtractSessionDaoJpa) args[0], (String) state[1], (String) state[2], (IExtractSession.SessionType) state[3], (JoinPoint) state[4]);
    }
}
