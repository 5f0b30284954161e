/*
 * Closure that the Spring transaction aspect runs as the innermost step of getOriginals. It
 * unpacks the site identifier, boxed page size and join point from its state array and passes them
 * to getOriginalsWithOrphanCleanup.
 */
package com.elverel.search.sync;

import com.vallalor.sites.SiteIdentifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around closure that runs the body of OriginalContentService.getOriginals.
 */
public class OriginalContentService$GetOriginalsClosure extends AroundClosure {
    public OriginalContentService$GetOriginalsClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The service comes from the run arguments, while the other values come from state
        // captured when the closure was built.
        return OriginalContentService.getOriginalsWithOrphanCleanup((OriginalContentService) args[0], (SiteIdentifier) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
