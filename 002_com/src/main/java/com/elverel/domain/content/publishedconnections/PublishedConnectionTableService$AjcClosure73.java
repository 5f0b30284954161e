/*
 * Closure that resumes an intercepted updateTableDescription call, taking every argument from its
 * stored state, including the service instance.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure73 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // Indexes 0 to 4 must match the order the state array was built in; nothing is read back,
        // so run returns null.
        PublishedConnectionTableService.updateTableDescription_aroundBody72((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (UUID) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
