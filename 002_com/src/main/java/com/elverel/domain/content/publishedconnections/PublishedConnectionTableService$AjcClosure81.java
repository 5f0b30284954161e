/*
 * Closure that resumes an intercepted getTableColumns call whose service instance is supplied at
 * call time rather than stored.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure81 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // run's args must carry the service at index 0; state index 0 is skipped, and user, UUID
        // and join point come from state slots 1 to 3.
        return PublishedConnectionTableService.getTableColumns_aroundBody80((PublishedConnectionTableService) args[0], (IAuthenticatedUser) state[1], (UUID) state[2], (JoinPoint) state[3]);
    }
}
