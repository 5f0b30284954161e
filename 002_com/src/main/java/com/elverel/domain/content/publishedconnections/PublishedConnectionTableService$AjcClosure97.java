/*
 * Closure that resumes an intercepted getByLuid call whose service instance is provided through
 * run's arguments, not its state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure97 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure97(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // args index 0 must hold the service; state slot 0 is never read here, and slots 1 to 4
        // supply user, ContentType, UUID and join point.
        return PublishedConnectionTableService.getByLuid_aroundBody96((PublishedConnectionTableService) args[0], (IAuthenticatedUser) state[1], (ContentType) state[2], (UUID) state[3], (JoinPoint) state[4]);
    }
}
