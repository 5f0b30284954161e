/*
 * Around closure that runs the query body of getDatedHosts: run unboxes the day interval and
 * passes it with the session type and join point to getDatedHosts_aroundBody0.
 */
package com.elverel.domain.extracts.storage.extract.jpa;

import com.elverel.domain.extracts.storage.IExtractSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractSessionDaoJpa$GetDatedHostsBodyClosure extends AroundClosure {
    public ExtractSessionDaoJpa$GetDatedHostsBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The day count was stored boxed as an Integer, so Conversions.intValue converts it back
        // to the int parameter; the DAO instance comes from the args given to run.
        return ExtractSessionDaoJpa.getDatedHosts_aroundBody0((ExtractSessionDaoJpa) args[0], Conversions.intValue(state[1]), (IExtractSession.SessionType) state[2], (JoinPoint) state[3]);
    }
}
