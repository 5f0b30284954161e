/*
 * Wraps the per-site revision listing for the transaction advice: run passes the instance from
 * args[0], plus the site context and join point from state slots 1 and 2, to
 * RevisionType.listSiteBody.
 */
package com.elverel.domain.content.sos;

import com.elverel.sos.interfaces.ISosSiteContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ListSiteBodyClosure extends AroundClosure {
    public ListSiteBodyClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return RevisionType.listSiteBody(
            (RevisionType) args[0],
            (ISosSiteContext) state[1],
            (JoinPoint) state[2]
        );
    }
}
