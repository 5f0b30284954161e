/*
 * Closure that resumes an intercepted getItemById call, with all inputs read from its stored
 * state, the service included.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionTableService$AjcClosure91 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // The order in state is service, user, ContentType, boxed int, join point; slot 3 is
        // unboxed via Conversions.intValue before the call.
        return PublishedConnectionTableService.getItemById_aroundBody90((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (ContentType) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
