/*
 * Around-advice closure that, on proceed, calls convertDataserverConnectionsToLocal_aroundBody210
 * with the captured action, keychain service, authenticated user, string and join point, and
 * passes its result straight back to the advice.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure211 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure211(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.convertDataserverConnectionsToLocal_aroundBody210((PublishWorkbookAction) state[0], (IKeychainService) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
