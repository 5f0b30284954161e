/*
 * Closure that resumes an intercepted getTableByLuid call whose body method takes two
 * PublishedConnectionTableService values before the user and UUID.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure93 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // Slots 0 and 1 are both cast to the service type, so the state array must hold at least
        // five entries in this order.
        return PublishedConnectionTableService.getTableByLuid_aroundBody92((PublishedConnectionTableService) state[0], (PublishedConnectionTableService) state[1], (IAuthenticatedUser) state[2], (UUID) state[3], (JoinPoint) state[4]);
    }
}
