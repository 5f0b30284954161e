/*
 * Closure that resumes an intercepted getTableActions call using the service, user, UUID and join
 * point held in its state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure77 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // The args passed to run are unused; each value is cast from state at fixed indexes 0 to
        // 3.
        return PublishedConnectionTableService.getTableActions_aroundBody76((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (UUID) state[2], (JoinPoint) state[3]);
    }
}
