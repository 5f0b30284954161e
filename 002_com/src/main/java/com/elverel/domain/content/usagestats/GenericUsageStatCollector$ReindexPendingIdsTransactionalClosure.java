/*
 * Carries reindexPendingIds from the long-running-transaction tracker into its transactional step;
 * run reads the collector, content type, id set and join point from state slots 0 to 3 and ignores
 * its own arguments.
 */
package com.elverel.domain.content.usagestats;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GenericUsageStatCollector$ReindexPendingIdsTransactionalClosure extends AroundClosure {
    public GenericUsageStatCollector$ReindexPendingIdsTransactionalClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.reindexPendingIdsTransactional((GenericUsageStatCollector) state[0], (String) state[1], (Set) state[2], (JoinPoint) state[3]);
        return null;
    }
}
