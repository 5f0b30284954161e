/*
 * Stands in for the call from flush to the private reindexPendingIds: run passes state slot 0 as
 * the caller and slot 1 as the target, both set to the collector by flush, followed by the content
 * type and ids.
 */
package com.elverel.domain.content.usagestats;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GenericUsageStatCollector$ReindexPendingIdsCallClosure extends AroundClosure {
    public GenericUsageStatCollector$ReindexPendingIdsCallClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.reindexPendingIdsCall((GenericUsageStatCollector) state[0], (GenericUsageStatCollector) state[1], (String) state[2], (Set) state[3], (JoinPoint) state[4]);
        return null;
    }
}
