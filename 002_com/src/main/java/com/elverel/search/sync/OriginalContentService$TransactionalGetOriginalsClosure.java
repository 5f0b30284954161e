/*
 * Closure that getOriginals hands to the long-running transaction tracker. When run, it takes
 * every value from its captured state array, including the service at index 0, and calls
 * getOriginalsTransactional so that the Spring transaction aspect wraps the body.
 */
package com.elverel.search.sync;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure that runs OriginalContentService.getOriginals inside the transaction aspect.
 */
public class OriginalContentService$TransactionalGetOriginalsClosure extends AroundClosure {
    public OriginalContentService$TransactionalGetOriginalsClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return OriginalContentService.getOriginalsTransactional((OriginalContentService) state[0], (SiteIdentifier) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
