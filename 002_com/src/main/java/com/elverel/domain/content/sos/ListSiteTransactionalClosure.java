/*
 * Closure that the transaction logger aspect runs for listSite: run passes the instance, site
 * context and join point from state slots 0 to 2 to RevisionType.listSiteTransactional, which adds
 * the transaction advice.
 */
package com.elverel.domain.content.sos;

import com.elverel.sos.interfaces.ISosSiteContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ListSiteTransactionalClosure extends AroundClosure {
    public ListSiteTransactionalClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return RevisionType.listSiteTransactional(
            (RevisionType) state[0],
            (ISosSiteContext) state[1],
            (JoinPoint) state[2]
        );
    }
}
