/*
 * Lets around advice resume deleteExtractSessionEntriesOlderThanDbStart, which takes nothing
 * besides the target and the join point.
 */
package com.elverel.resource.usage.dao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceUsageDaoJpa$AjcClosure35 extends AroundClosure {

    public ResourceUsageDaoJpa$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(final Object[] args) {
        Object[] state = super.state;
        // The target comes from slot 0 of run's array and the join point from state slot 1;
        // Conversions.intObject boxes the primitive int result.
        return Conversions.intObject(ResourceUsageDaoJpa.deleteExtractSessionEntriesOlderThanDbStart_aroundBody34((ResourceUsageDaoJpa) args[0], (JoinPoint) state[1]));
    }
}
