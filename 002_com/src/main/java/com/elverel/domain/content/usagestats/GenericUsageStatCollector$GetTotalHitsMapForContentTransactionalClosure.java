/*
 * Carries getTotalHitsMapForContent from the long-running-transaction tracker into its
 * transactional step and returns its result, reading the collector, content type, ids and join
 * point from state slots 0 to 3.
 */
package com.elverel.domain.content.usagestats;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GenericUsageStatCollector$GetTotalHitsMapForContentTransactionalClosure extends AroundClosure {
    public GenericUsageStatCollector$GetTotalHitsMapForContentTransactionalClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return GenericUsageStatCollector.getTotalHitsMapForContentTransactional((GenericUsageStatCollector) state[0], (String) state[1], (Collection) state[2], (JoinPoint) state[3]);
    }
}
