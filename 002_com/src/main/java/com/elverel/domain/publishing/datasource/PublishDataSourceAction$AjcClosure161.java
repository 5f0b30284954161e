/*
 * An AspectJ around closure that replays setExplicitPermissionsInDatasourceParams with the user
 * and params it captured.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure161 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure161(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The body takes two action references, read from slots 0 and 1, and it returns nothing,
        // so run answers null.
        PublishDataSourceAction.setExplicitPermissionsInDatasourceParams_aroundBody160((PublishDataSourceAction) state[0], (PublishDataSourceAction) state[1], (IAuthenticatedUser) state[2], (PublishDatasourceParams) state[3], (JoinPoint) state[4]);
        return null;
    }
}
