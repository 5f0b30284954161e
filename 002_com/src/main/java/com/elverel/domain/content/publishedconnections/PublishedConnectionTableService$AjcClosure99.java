/*
 * Closure that resumes an intercepted getByLuid call, routed to getByLuid_aroundBody98 and fed
 * entirely from stored state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure99 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // Returns whatever the body method returns, so a null result passes straight back to
        // whoever invoked run.
        return PublishedConnectionTableService.getByLuid_aroundBody98((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (ContentType) state[2], (UUID) state[3], (JoinPoint) state[4]);
    }
}
