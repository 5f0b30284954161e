/*
 * Closure that resumes an intercepted updateTableDescription call by passing stored values to its
 * static body method.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure71 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // The target service is read from run's args at index 0 and the other values from state;
        // the call yields nothing, so null is returned.
        PublishedConnectionTableService.updateTableDescription_aroundBody70((PublishedConnectionTableService) args[0], (IAuthenticatedUser) state[1], (UUID) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
