/*
 * Closure that resumes an intercepted getTableById call, which takes two
 * PublishedConnectionTableService values, a user and an int.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionTableService$AjcClosure85 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // state[0] and state[1] are both cast to the service type, and Conversions.intValue
        // unboxes the object in slot 3 to the primitive int the body method expects.
        return PublishedConnectionTableService.getTableById_aroundBody84((PublishedConnectionTableService) state[0], (PublishedConnectionTableService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
