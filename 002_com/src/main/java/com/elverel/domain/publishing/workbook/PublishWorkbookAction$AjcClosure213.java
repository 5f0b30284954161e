/*
 * Around-advice closure that replays convertWebDataConnectionsToLocal_aroundBody212 from captured
 * state and returns its result to the advice that proceeded.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.keychain.IKeychainService;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure213 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure213(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 3 is cast to the raw Set type, so element types are not checked here, and a wrong
        // element type would surface only where the set is read.
        return PublishWorkbookAction.convertWebDataConnectionsToLocal_aroundBody212((PublishWorkbookAction) state[0], (IKeychainService) state[1], (String) state[2], (Set) state[3], (JoinPoint) state[4]);
    }
}
