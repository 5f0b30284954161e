/*
 * Closure that resumes one intercepted getTableColumns call and returns the result of the static
 * body method for it.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure79 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // All four values come from state, so a value of the wrong type at any index fails here
        // with a ClassCastException.
        return PublishedConnectionTableService.getTableColumns_aroundBody78((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (UUID) state[2], (JoinPoint) state[3]);
    }
}
