/*
 * Resumes reindexPendingIds inside the transaction, taking the collector from the proceed
 * arguments and taking the content type, id set and join point from captured state slots 1 to 3.
 */
package com.elverel.domain.content.usagestats;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GenericUsageStatCollector$ReindexPendingIdsBodyClosure extends AroundClosure {
    public GenericUsageStatCollector$ReindexPendingIdsBodyClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        GenericUsageStatCollector.reindexPendingIdsBody((GenericUsageStatCollector) args[0], (String) state[1], (Set) state[2], (JoinPoint) state[3]);
        return null;
    }
}
