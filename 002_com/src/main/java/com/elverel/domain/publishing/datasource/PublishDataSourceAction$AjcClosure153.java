/*
 * An AspectJ around closure that stores the arguments of addContentToContainer and, on run,
 * replays them from its state array into the static body.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure153 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure153(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slot 5 is unboxed to boolean through Conversions, and the other seven slots are cast, so
        // the array must keep this exact order.
        PublishDataSourceAction.addContentToContainer_aroundBody152((PublishDataSourceAction) state[0], (ILocationService) state[1], (IAuthenticatedUser) state[2], (IContainerParams) state[3], (ContentParams) state[4], Conversions.booleanValue(state[5]), (String) state[6], (JoinPoint) state[7]);
        return null;
    }
}
