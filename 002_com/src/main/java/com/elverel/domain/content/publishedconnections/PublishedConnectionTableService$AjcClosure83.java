/*
 * Closure that resumes another intercepted getTableColumns call, routed to
 * getTableColumns_aroundBody82.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure83 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure83(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // Every value is read from state, the service included, so the args array given to run
        // plays no part.
        return PublishedConnectionTableService.getTableColumns_aroundBody82((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (UUID) state[2], (JoinPoint) state[3]);
    }
}
