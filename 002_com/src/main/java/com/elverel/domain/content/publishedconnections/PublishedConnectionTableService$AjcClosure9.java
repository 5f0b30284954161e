/*
 * Closure that resumes an intercepted getTablesByLuids call, passing a raw Collection through from
 * its stored state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure9 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // The service comes from run's args at index 0, while user, Collection and join point are
        // read from state slots 1 to 3.
        return PublishedConnectionTableService.getTablesByLuids_aroundBody8((PublishedConnectionTableService) args[0], (IAuthenticatedUser) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
