/*
 * Closure that resumes an intercepted getFavoriteTableIds call and returns whatever the static
 * body method yields.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure75 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // Only three state slots are read (service, user and join point), and the args passed to
        // run are ignored.
        return PublishedConnectionTableService.getFavoriteTableIds_aroundBody74((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]);
    }
}
