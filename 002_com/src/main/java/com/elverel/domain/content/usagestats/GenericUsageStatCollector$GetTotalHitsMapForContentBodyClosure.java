/*
 * Resumes getTotalHitsMapForContent inside the transaction and returns the body's map; the
 * collector comes from the proceed arguments, and the content type, id collection and join point
 * come from state slots 1 to 3.
 */
package com.elverel.domain.content.usagestats;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GenericUsageStatCollector$GetTotalHitsMapForContentBodyClosure extends AroundClosure {
    public GenericUsageStatCollector$GetTotalHitsMapForContentBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return GenericUsageStatCollector.getTotalHitsMapForContentBody((GenericUsageStatCollector) args[0], (String) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
